/*
 * Stand-in for TalkingData's app analytics agent: records each call through TalkingDataGA.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {
	public static void init(Context context, String appKey, String channel) {
		TalkingDataGA.record("TCAgent.init " + appKey + " " + channel);
	}

	public static void onPause(Activity activity) {
		TalkingDataGA.record("TCAgent.onPause");
	}

	public static void onResume(Activity activity) {
		TalkingDataGA.record("TCAgent.onResume");
	}
}
