/*
 * Stand-in for the Umeng social share SDK. No share server is reached: authorising
 * records the platform on the device, and a post is stored in posts and answered 200, or 400 when
 * it has no text, 403 when its platform is not authorised (Sina) or not set up (WeChat).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	public static class Post {
		public final SHARE_MEDIA platform;
		public final String text;
		public final UMImage image;

		Post(SHARE_MEDIA platform, String text, UMImage image) {
			this.platform = platform;
			this.text = text;
			this.image = image;
		}
	}

	public final List<Post> posts = new ArrayList<Post>();
	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		OauthHelper.setAuthenticated(context, platform);
		Bundle value = new Bundle();
		value.putString("platform", platform.name());
		listener.onComplete(value, platform);
	}

	public void directShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		int code = 200;
		if (shareContent == null || shareContent.length() == 0) {
			code = 400;
		} else if (platform == SHARE_MEDIA.SINA ? !OauthHelper.isAuthenticated(context, platform)
				: !config.isConfigured(platform)) {
			code = 403;
		} else {
			posts.add(new Post(platform, shareContent, shareMedia));
		}
		Log.d("UMSocialService", "share to " + platform + ": " + code);
		listener.onComplete(platform, code, entity);
	}
}
