/*
 * Stand-in for the Umeng social share SDK: which WeChat platforms are set up, with their app id, link and title.
 */
package com.umeng.socialize.bean;

import android.content.Context;

public class SocializeConfig {
	public String wxAppId;
	public String wxUrl;
	public String wxTitle;
	public String circleAppId;
	public String circleUrl;
	public String circleTitle;

	public SocializeConfig supportWXPlatform(Context context, String appId, String url) {
		wxAppId = appId;
		wxUrl = url;
		return this;
	}

	public SocializeConfig supportWXCirclePlatform(Context context, String appId, String url) {
		circleAppId = appId;
		circleUrl = url;
		return this;
	}

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}

	public boolean isConfigured(SHARE_MEDIA platform) {
		String appId = platform == SHARE_MEDIA.WEIXIN ? wxAppId : circleAppId;
		return appId != null && appId.length() > 0;
	}
}
