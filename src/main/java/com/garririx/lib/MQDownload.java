/*
 * Walks the user through downloading and installing an APK update. init stores a shared instance;
 * download(url, name) resets state and asks for confirmation; confirming builds a progress dialog
 * and notification and starts a worker thread that saves the file in the "download" folder on
 * external storage. The worker and main thread share mCurPos, mApkSize, mCancel and
 * mDownloadDialog; progress goes to a Handler, and closing the dialog after a full download posts
 * the install notice and opens the installer.
 */
package com.garririx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cw.platform.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MQDownload {
	private final String TAG = "MQLib";
	/**
	 * Handler message codes, one for a progress update and one for a finished download.
	 */
	private final int MSG_DOWNLOADING = 1;
	private final int MSG_DOWNLOAD_END = 2;
	private Activity mContext = null;
	/**
	 * Set by the dialog's cancel button or at end of stream; either one ends the read loop.
	 */
	private boolean mCancel;
	private MQProgressDialog mDownloadDialog;
	private DownloadThread mDownloadThread;
	private static MQDownload mInstance = null;
	private String mApkUrl;
	private String mApkName;
	private String mApkPath;
	private int mApkSize;
	/**
	 * Starts at -1 so it cannot equal mApkSize before any data arrives; set equal to mApkSize only
	 * when the stream ends.
	 */
	private int mCurPos;
	/**
	 * Separate notification IDs so the install notice stays after installApk cancels the
	 * in-progress one.
	 */
	private final int NOTIFY_UPDATING = 1;
	private final int NOTIFY_INSTALL = 2;
	private PendingIntent mPendingIntent;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	class MQProgressDialog extends ProgressDialog {
		public MQProgressDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.w(TAG, "MQProgressDialog.onCreate");
		}

		@Override
		public void onStart() {
			super.onStart();
			Log.w(TAG, "MQProgressDialog.onStart");
		}

		@Override
		protected void onStop() {
			Log.w(TAG, "MQProgressDialog.onStop");
			super.onStop();
			// Dismissing the dialog stops it. The equality holds only after the worker hit end of
			// stream and set mCurPos to mApkSize, so only then is install requested.
			if (mApkSize == mCurPos) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_END);
			}
		}
	}

	/**
	 * Null until init has been called.
	 */
	public static MQDownload getInstance() {
		return mInstance;
	}

	public static void init(Activity context) {
		mInstance = new MQDownload(context);
	}

	public MQDownload(Activity context) {
		super();
		mContext = context;
		mCancel = false;
		mDownloadDialog = null;
		mDownloadThread = null;
	}

	public void download(String url, String name) {
		mApkUrl = url;
		mApkName = name;
		mCancel = false;
		mDownloadDialog = null;
		mDownloadThread = null;
		mApkSize = 0;
		mCurPos = -1;
		// 显示提示更新对话框
		noticeDialog();
	}

	/**
	 * An instance-field Handler built with no Looper argument, so it handles messages on the
	 * looper of the thread that constructs MQDownload; the worker thread only posts to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOADING:
				// Copied to a local because the worker thread may null the field after end of
				// stream.
				MQProgressDialog dialog = mDownloadDialog;
				if (dialog != null && !mCancel) {
					dialog.setProgress(mCurPos);
					dialog.show();
				} else {
					Log.w(TAG, "mDownloadDialog null !!!");
				}
				break;
			case MSG_DOWNLOAD_END:
				Log.d(TAG, "download end");
				// Swaps the notification text to "finished, tap to install" under its own ID
				// before the installer opens.
				mNotification
						.setLatestEventInfo(mContext, "<<"
								+ mContext.getString(R.string.app_name) + ">>"
								+ mContext.getString(R.string.dl_end), mContext
								.getString(R.string.dl_install),
								mPendingIntent);
				mNotificationManager.notify(NOTIFY_INSTALL, mNotification);
				installApk();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shows the in-progress notification; notifyDownloading calls it when the activity stops
	 * during a download.
	 */
	public void activityMoveToBack() {
		mNotification.setLatestEventInfo(mContext, "<<"
				+ mContext.getString(R.string.app_name) + ">>"
				+ mContext.getString(R.string.dl_ing), mContext
				.getString(R.string.dl_back), mPendingIntent);
		mNotificationManager.notify(NOTIFY_UPDATING, mNotification);
	}

	private class DownloadThread extends Thread {
		@Override
		public void run() {
			// Does nothing unless external storage is mounted; the file path is the storage root
			// plus "download/" and mApkName.
			try {
				String sdpath = Environment.getExternalStorageState();
				if (sdpath.equals(Environment.MEDIA_MOUNTED)) {
					sdpath = Environment.getExternalStorageDirectory() + "/";

					mApkPath = sdpath + "download";
					Log.d(TAG, "apk path: " + mApkPath);
					Log.d(TAG, "apk url: " + mApkUrl);
					Log.d(TAG, "apk name: " + mApkName);

					URL url = new URL(mApkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(15000);
					conn.connect();
					// The dialog's maximum is set to the content length, so progress is measured
					// in bytes.
					mApkSize = conn.getContentLength();
					mDownloadDialog.setMax(mApkSize);
					InputStream is = conn.getInputStream();
					File apkDir = new File(mApkPath);
					// A plain file named "download" is replaced by a folder, while a non-empty
					// folder stays, because File.delete fails on it and mkdir then finds it
					// present.
					if (apkDir.exists()) {
						apkDir.delete();
					}
					apkDir.mkdir();
					File apkFile = new File(mApkPath, mApkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buffer = new byte[2048];
					int read = 0;
					int idx = 0;
					// Reads up to 2048 bytes per pass and posts progress each time. For example, a
					// 5000-byte body arrives as 2048, 2048 and 904 bytes, giving progress 2048,
					// 4096 and 5000, and the next read, returning -1, ends the loop.
					do {
						read = is.read(buffer);
						idx += read;
						mCurPos = idx;
						mHandler.sendEmptyMessage(MSG_DOWNLOADING);
						if (read <= 0) {
							mCancel = true;
							// mCurPos is forced to mApkSize so that dismissing the dialog makes
							// its onStop post MSG_DOWNLOAD_END.
							mCurPos = mApkSize;
							mDownloadDialog.dismiss();
							mDownloadDialog = null;
							break;
						}
						fos.write(buffer, 0, read);
					} while (!mCancel);
					fos.flush();
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				// toastMsg posts the message to the UI thread; this thread then drops its dialog
				// and thread references.
				toastMsg(mContext.getString(R.string.dl_timeout));
				e.printStackTrace();
				mDownloadDialog.dismiss();
				mDownloadDialog = null;
				mDownloadThread = null;
			} catch (IOException e) {
				toastMsg(mContext.getString(R.string.dl_timeout));
				e.printStackTrace();
				mDownloadDialog.dismiss();
				mDownloadDialog = null;
				mDownloadThread = null;
			}
		}
	}

	/**
	 * Uses runOnUiThread because the worker thread calls it and a Toast must be shown from the UI
	 * thread.
	 */
	private void toastMsg(final String msg) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Cannot be dismissed by back or an outside tap; confirm moves on to the download, cancel only
	 * closes the prompt.
	 */
	public void noticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.mq_updateTitle);
		builder.setMessage(R.string.mq_updateMsg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.mq_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadDialog();
					}
				});
		builder.setNegativeButton(R.string.mq_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The dialog is assigned before the thread starts, because the thread calls setMax on it right
	 * after connecting.
	 */
	private void downloadDialog() {
		mDownloadThread = new DownloadThread();
		mDownloadDialog = new MQProgressDialog(mContext);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setTitle(mContext.getString(R.string.dl_ing));
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getString(R.string.mq_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked by the read loop after the current chunk is written. AlertDialog
						// buttons also dismiss the dialog, so onStop runs, but mCurPos is not yet
						// mApkSize, so no install is posted.
						mCancel = true;
					}
				});
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = mContext.getApplicationInfo().icon;
		mNotification.tickerText = "<<"
				+ mContext.getString(R.string.app_name) + ">>"
				+ mContext.getString(R.string.dl_notify);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Tapping either notification relaunches this activity with its current intent;
		// FLAG_UPDATE_CURRENT updates an existing matching PendingIntent's extras.
		mPendingIntent = PendingIntent.getActivity(mContext, 0,
				mContext.getIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mDownloadThread.start();
		mDownloadDialog.show();
	}

	/**
	 * Posts the notification only while a dialog exists and the worker thread's state is RUNNABLE;
	 * a thread not started or already finished does not match.
	 */
	public void notifyDownloading() {
		if (mDownloadDialog != null
				&& mDownloadThread != null
				&& mDownloadThread.getState() == Thread.State.RUNNABLE) {
			activityMoveToBack();
		}
	}

	private void installApk() {
		mNotificationManager.cancel(NOTIFY_UPDATING);
		File apkFile = new File(mApkPath, mApkName);
		if (!apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Returns the Wi-Fi network's isAvailable value, which can differ from being connected; false
	 * when context is null or there is no Wi-Fi info.
	 */
	public boolean isWifiConnected(Context context) {
		boolean rtn = false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo != null) {
				rtn = wifiNetworkInfo.isAvailable();
			}
		}
		return rtn;
	}
}
