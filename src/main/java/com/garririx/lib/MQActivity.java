/*
 * Hosts the Cocos2d-x game. It loads the native library, reads channel, analytics key and SDK
 * settings from manifest meta-data, starts TalkingData and the IBase SDK wrapper, and hands device
 * identifiers and an external storage path to native code through MQHelper. Most lifecycle
 * callbacks are forwarded to IBase, and a wake lock is held from onResume to onPause. It can also
 * overlay a full-screen video: playVideo adds a SurfaceView, surfaceCreated builds a MediaPlayer,
 * onPrepared starts it, and onCompletion hides the view.
 */
package com.garririx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cw.platform.R;
import com.garririx.sdk.IBase;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("SetJavaScriptEnabled")
public class MQActivity extends Cocos2dxActivity implements
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
	private final String TAG = "MQLib";
	public String mVideoName = null;
	public SurfaceView mVideoView = null;
	private MediaPlayer mMediaPlayer = null;
	private PowerManager mPowerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	public boolean mNativeDebug = false;
	private String mChannel;
	private String mTCAgentKey = null;

	/**
	 * Tries three sources in order: the Wi-Fi MAC with colons removed, so "aa:bb:cc:dd:ee:ff"
	 * becomes "aabbccddeeff"; then the telephony device ID; then "manufacturer-model" from Build.
	 * An empty string at each step means that source gave nothing.
	 */
	private String getDeviceUUid() {
		String uuid = "";
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifiManager == null) ? null : wifiManager
				.getConnectionInfo();
		if (info != null) {
			String address = info.getMacAddress();
			if (address != null) {
				String[] tmp = address.split(":");
				uuid = "";
				for (int i = 0; i < tmp.length; ++i) {
					uuid += tmp[i];
				}
			}
		}
		if (uuid.length() == 0) {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String deviceId = tm.getDeviceId();
				if (deviceId != null) {
					uuid = deviceId;
				}
			}
		}
		if (uuid.length() == 0) {
			uuid = Build.MANUFACTURER + "-" + Build.MODEL;
		}
		return uuid;
	}

	/**
	 * Returns "" unless storage is mounted; removed or shared storage also shows a warning dialog,
	 * and any other state returns "" silently. When mounted it returns the storage root plus
	 * subPath, creating the folders if needed, and still returns that path if mkdirs fails, after
	 * the warning.
	 */
	private String getExtStorage(String subPath) {
		String sRet = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_REMOVED)) {
			showDialog(getString(R.string.sd_warn),
					getString(R.string.sd_nosd));
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			showDialog(getString(R.string.sd_warn),
					getString(R.string.sd_shared));
		} else if (status.equals(Environment.MEDIA_MOUNTED)) {
			File external = Environment.getExternalStorageDirectory();
			if (external != null) {
				sRet = external.getPath() + subPath;
				File folder = new File(sRet);
				if (!folder.exists()) {
					if (!folder.mkdirs()) {
						showDialog(getString(R.string.sd_warn),
								getString(R.string.sd_createfaile));
					}
				}
			}
		}
		return sRet;
	}

	/**
	 * Unlike getDeviceUUid, this keeps the colons and has no fallback, so it is "" when Wi-Fi
	 * gives no address.
	 */
	private String getMACAccess() {
		String sRet = "";
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifiManager == null) ? null : wifiManager
				.getConnectionInfo();
		if (info != null) {
			String address = info.getMacAddress();
			if (address != null) {
				sRet = address;
			}
		}
		return sRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the base class first, then to IBase.
		IBase.Instance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Also called from surfaceCreated's error path, so a video that fails to load is hidden
		// the same way as one that ends.
		if (mVideoView != null) {
			mVideoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "MQActivity.onConfigurationChanged");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "MQActivity.onCreate");
		// System.loadLibrary("game") loads libgame.so, done before the Cocos2d-x base setup in
		// super.onCreate runs.
		System.loadLibrary("game");
		super.onCreate(savedInstanceState);
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// get() plus toString() accepts a numeric meta-data value as well as text. Without a
		// channel only a dialog is shown, no analytics start, and MQHelper gets "".
		mChannel = appInfo.metaData.containsKey("DC_CHANNEL") ? appInfo.metaData.get("DC_CHANNEL").toString() : null;
		if (mChannel == null) {
			showDialog("提示", "没有定义: DC_CHANNEL");
		} else {
			// mTCAgentKey stays null unless this key exists, and onPause and onResume use that
			// null check to decide whether to call TCAgent.
			if (appInfo.metaData.containsKey("TCAGentKey")) {
				mTCAgentKey = appInfo.metaData.getString("TCAGentKey")
						.toString();
				TCAgent.init(this, mTCAgentKey, mChannel);
			}
			TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", mChannel);
		}
		MQHelper helper = new MQHelper(this, mChannel == null ? "" : mChannel);
		String sdkConfig = appInfo.metaData.get("SDKConfig").toString();
		String nativePlatConfig = appInfo.metaData.get("nativePlatConfig")
				.toString();
		// init must come before the forwarded onCreate so IBase has its helper and configs when
		// the lifecycle calls start.
		IBase.Instance().init(this, helper, sdkConfig, nativePlatConfig);
		IBase.Instance().onCreate(savedInstanceState);

		// A positive return from the native platform init marks a debug native build, which gets a
		// red test-build label. A release build gets a green label only when /sdcard/.hsconfig
		// exists.
		mNativeDebug = MQHelper.nativeIPlatformInit() > 0;
		Log.d(TAG, "native is :" + (mNativeDebug ? "debug" : "release"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		if (mNativeDebug) {
			TextView buildText = new TextView(this);
			buildText.setTextColor(Color.rgb(255, 0, 0));
			buildText.setText("测试版:" + getPackageName());
			addContentView(buildText, params);
		} else {
			if (new File("/sdcard/.hsconfig").exists()) {
				TextView buildText = new TextView(this);
				buildText.setTextColor(Color.rgb(0, 255, 0));
				buildText.setText("正式版:存在配置:" + getPackageName());
				addContentView(buildText, params);
			}
		}
		// These calls run after nativeIPlatformInit, so native code gets the ID, MAC and storage
		// path once the platform is set up; the path is "" when storage is unusable.
		MQHelper.nativeSetAndroidUUID(getDeviceUUid());
		MQHelper.nativeSetAndroidMACAccess(getMACAccess());
		String sExtStorage = this
				.getExtStorage("/.garririx/" + getPackageName());
		Log.d(TAG, "extStorage: " + sExtStorage);
		MQHelper.nativeSetExtStorage(sExtStorage);

		this.mPowerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Only created here; onResume acquires and onPause releases it, so the screen is held on
		// just while the activity is in the foreground.
		this.mWakeLock = this.mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyLock");

		// Stops MQService whenever the activity is created.
		this.stopService(new Intent(this, MQService.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "MQActivity.onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		IBase.Instance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mWakeLock.release();
		IBase.Instance().onPause();

		TalkingDataGA.onPause(this);
		if (mTCAgentKey != null) {
			TCAgent.onPause(this);
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mWakeLock.acquire();
		IBase.Instance().onResume();

		TalkingDataGA.onResume(this);
		if (mTCAgentKey != null) {
			TCAgent.onResume(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IBase.Instance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		IBase.Instance().onStop();
		// getInstance is null until MQDownload.init has run; when present it is told the activity
		// stopped so a running download can post a notification.
		MQDownload download = MQDownload.getInstance();
		if (download != null) {
			download.notifyDownloading();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * A name beginning with "/" is an absolute file path, and anything else is opened from the
	 * APK's assets by file descriptor. prepare() runs on this thread and playback starts in
	 * onPrepared. Any exception goes to onCompletion, which hides the view.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mMediaPlayer = new MediaPlayer();
			if (mVideoName.startsWith("/")) {
				mMediaPlayer.setDataSource(mVideoName);
			} else {
				AssetFileDescriptor afd = getAssets().openFd(mVideoName);

				mMediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
			}

			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "error: " + e.getMessage());
			onCompletion(mMediaPlayer);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			// Releasing here and nulling the field means onPrepared cannot start a player whose
			// display has gone.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * A null title is logged and ignored. Each call adds a new full-screen SurfaceView above the
	 * game with media-overlay Z-order, and playback waits until the surface's surfaceCreated
	 * callback fires.
	 */
	public void playVideo(String movietitle, boolean isTransition) {
		if (movietitle == null) {
			Log.e(TAG, "play video file is null");
			return;
		}
		this.mVideoName = movietitle;
		Log.d(TAG, "video file : " + mVideoName);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mVideoView = new SurfaceView(this);
		mVideoView.setZOrderMediaOverlay(true);
		SurfaceHolder holder = mVideoView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
		this.addContentView(mVideoView, params);
	}
}
