/*
 * Platform layer the game talks to. init stores the activity and IHelper and passes PlatConfigure
 * on to the host; most other methods are empty hooks for a subclass to override. It also provides
 * shared UI helpers: an exit confirmation, a toast and a loading dialog. getSdkOrder wraps an
 * HttpUtils POST in that loading dialog. init must run before any method that uses mActivity or
 * mHelper.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Default platform binding with no-op hooks. When com.garririx.sdk.Entity is present, Instance()
 * returns it and it overrides these hooks.
 */
public class IBase {

	protected final String TAG = "MQLib";

	protected IHelper mHelper;
	protected Activity mActivity;
	protected AlertDialog.Builder mAlertDialog = null;
	/**
	 * Process-wide instance, filled lazily by Instance().
	 */
	protected static IBase mBase;
	protected ProgressDialog mLoadDialog = null;

	/**
	 * Ids passed to gameCenter; Entity acts only on SDK_USERCENTER.
	 */
	public final int SDK_FEEDBACK = 101;
	public final int SDK_USERCENTER = 102; // 用户信息管理
	public final int SDK_BBS = 103;

	protected IBase() {
		
	}

	/**
	 * Returns the cached instance when there is one. On ClassNotFoundException it falls back to a
	 * plain IBase. If Entity exists but cannot be instantiated, mBase stays null, null is
	 * returned, and the next call tries again.
	 */
	public static IBase Instance() {
		if (mBase == null) {
			try {
				Class<?> clazz = Class.forName("com.garririx.sdk.Entity");
				try {
					mBase = (IBase) clazz.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				mBase = new IBase();
			}
		}
		return mBase;
	}

    public void checkVersion(){

    }

	public void exitGame() {
		// A non-null builder means the confirmation is already open, so repeated calls open no
		// second dialog. Both buttons reset it to null so a later call can build it again.
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(this.mActivity);
			mAlertDialog.setTitle(this.mActivity
					.getString(R.string.mq_exitTitle));
			mAlertDialog.setCancelable(false);
			mAlertDialog.setPositiveButton(
					mActivity.getString(R.string.mq_exitRest),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
                                            int i) {
							// Platform cleanup runs first, then the host is told the game is
							// exiting, then the activity finishes.
							onExit();
							mHelper.CallExitGameNative();
							mAlertDialog = null;
							mActivity.finish();
						}
					});
			mAlertDialog.setNegativeButton(
					this.mActivity.getString(R.string.mq_exitContinue),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
                                            int i) {
							mAlertDialog = null;
						}
					});
			mAlertDialog.show();
		}
	}

	public void onExit() {
	}

	public String getOSType() {
		return "Android base";
	}

	public String getOSVer() {
		return "unkown";
	}

	public boolean isOldInit() {
		PackageInfo packageInfo = getPackageInfo();
		// versionCode 32 gives true and 33 gives false. When the package lookup fails, the blank
		// PackageInfo has versionCode 0, which also gives true.
		if (packageInfo.versionCode <= 32)
			return true;
		else
			return false;
	}

	public void gameCenter(int centerId) {

	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onNewIntent(Intent intent) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onStop() {
	}

	public void onStart() {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onEnter() {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void resume() {

	}

	public void pause() {

	}

	public PackageInfo getPackageInfo() {
		PackageInfo packInfo;
		try {
			packInfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A blank PackageInfo is returned instead of null, so callers can read its fields
			// without a null check.
			packInfo = new PackageInfo();
		}
		Log.w(TAG, "versionName: " + packInfo.versionName);
		Log.w(TAG, "versionCode: " + packInfo.versionCode);
		return packInfo;
	}

	public void toastMessage(final String msg) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void loadBegin(String msg) {
		// One dialog is reused across calls, so a second loadBegin only updates its message.
		// loadEnd cancels it and drops the reference, so the next call creates a new one.
		if (mLoadDialog == null) {
			mLoadDialog = new ProgressDialog(mActivity);
		}
		mLoadDialog.setMessage(msg == null ? "" : msg);
		mLoadDialog.setIndeterminate(true);
		mLoadDialog.setCancelable(false);
		mLoadDialog.isShowing();
		mLoadDialog.show();
	}

	public void loadEnd() {
		if (mLoadDialog != null) {
			mLoadDialog.cancel();
			mLoadDialog = null;
		}
	}

	/**
	 * Closes the loading dialog after about 500 ms: a background thread waits, the UI thread closes it.
	 */
	public void loadAuto() {
		loadBegin("初始化...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500); // 0.5秒后关闭加载框
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadEnd();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void login() {
	}

	public void logout() {
		mHelper.CallLogoutEndNative();
	}

	public void rechargeBegin() {

	}

	public void rechargeEnd() {

	}

	public void recharge(RechargeInfo rechargeInfo) {

	}

	/**
	 * Hands the url to whichever app handles ACTION_VIEW for it; if no app does, startActivity
	 * throws ActivityNotFoundException.
	 */
	public void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mActivity.startActivity(intent);
	}

	// 统计角色信息
	public void cpInfo(JSONObject jsonObj) {

	}

	public void getSdkOrder(Context ctx, String strUrl,
			final String content, final Map<String, String> headers,
			final HttpUtils.PostDataCallback callback) {
		// The dialog stays up until the POST completes, including on failure, when callback
		// receives an empty string.
		loadBegin("请稍后...");
		HttpUtils.getPostData(ctx, strUrl, content, headers,
				new HttpUtils.PostDataCallback() {
					@Override
					public void response(String str) {
						loadEnd();
						callback.response(str);
					}
				});
	}

	public boolean share(int shareType,String CallBackurl,String shareContent){
		return false;
	}
	
	public void hideTool() {
		
	}
	
	public void showTool() {
		
	}
	
    public boolean init(Activity activity, IHelper iHelper,
			String SdkConfigure, String PlatConfigure) {
    	mHelper = iHelper;
		mActivity = activity;
		Log.v(TAG, String.format("SdkConfigure : %s", SdkConfigure));
		Log.v(TAG, String.format("PlatConfigure : %s", PlatConfigure));
		// Only PlatConfigure is sent to the host here; SdkConfigure is just logged and is parsed
		// by subclasses such as Entity.
		mHelper.CallConfigureIPlatformNative(PlatConfigure);
		return true;
	}

}
