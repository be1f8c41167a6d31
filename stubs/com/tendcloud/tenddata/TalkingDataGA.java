/*
 * Stand-in for TalkingData's game analytics. Nothing is sent anywhere: each call is recorded in
 * events, in order, and logged.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataGA {
	public static final List<String> events = new ArrayList<String>();

	static void record(String event) {
		Log.d("TalkingData", event);
		events.add(event);
	}

	public static void init(Context context, String appId, String channel) {
		record("TalkingDataGA.init " + appId + " " + channel);
	}

	public static void onPause(Activity activity) {
		record("TalkingDataGA.onPause");
	}

	public static void onResume(Activity activity) {
		record("TalkingDataGA.onResume");
	}
}
