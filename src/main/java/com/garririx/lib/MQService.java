/*
 * Relaunches the game activity: onStartCommand stores the package name from the "name" extra, then
 * Service's default onStartCommand calls onStart, whose background thread waits 1.5 seconds and
 * starts com.garririx.lib.MQActivity in that package as a new task.
 */
package com.garririx.lib;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class MQService extends Service {
	
	public static Activity mActivity = null;
	String TAG = "MQLib";
	public static String mPkgName;
	private void restartApplication(){
		Log.d(TAG, "mPkgName: "+mPkgName);
		Intent in = new Intent(); 
		// NEW_TASK is required when a Service, not an Activity, starts an activity.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName me = new ComponentName(mPkgName, "com.garririx.lib.MQActivity");
		in.setComponent(me);
		startActivity(in);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	@Override
	public void onCreate() {
		Log.d(TAG, "MQService.onCreate");
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		Log.d(TAG, "MQService.onDestroy");
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "MQService.onStart beg");
		Thread thread = new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(1500);
					restartApplication();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

    	Log.d(TAG, "MQService.onStart end");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "MQService.onStartCommand");
		Bundle bd = intent.getExtras();
		// mPkgName must be set before super.onStartCommand runs, because that call triggers
		// onStart and its relaunch.
		mPkgName = bd.getString("name");
		super.onStartCommand(intent, flags, startId);
		// The system will not recreate this service if it is killed.
		return START_NOT_STICKY;
	}

}
