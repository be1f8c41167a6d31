/*
 * Exercises sharing from the game. JniShare type 1 authorises SINA and then posts through the
 * social service. Type 2 posts to the WeChat timeline only once the WeChat package is installed.
 * Each outcome comes back to the native game as a share call, and type 3 sends none. The last test
 * drives WXCallbackActivity, which sends the pending web-page share through ShareHelper, and
 * WXEntryActivity, whose error codes reach the c.a listener.
 */
package com.garririx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.example.ewansocialsdk.d.c;
import com.example.ewansocialsdk.weixin.ShareHelper;
import com.example.ewansocialsdk.weixin.WXCallbackActivity;
import com.garririx.dntg.ewan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.db.OauthHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
	private final UMSocialService umeng = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	/**
	 * Clears the recorded calls and the service's posts first, so the result is only this call's
	 * first post, or null when nothing was posted.
	 */
	private UMSocialService.Post share(int type, String text, String image) {
		ShadowMQHelper.calls.clear();
		umeng.posts.clear();
		MQHelper.JniShare(type, text, image);
		idle();
		return umeng.posts.isEmpty() ? null : umeng.posts.get(0);
	}

	@Test
	public void weiboAuthorisesThenPosts() {
		launch();
		assertFalse(OauthHelper.isAuthenticated(activity, SHARE_MEDIA.SINA));
		// The first SINA share authorises the platform and then posts the text with the image
		// path.
		UMSocialService.Post post = share(1, "大闹天宫", "/sdcard/shot.jpg");
		assertTrue(OauthHelper.isAuthenticated(activity, SHARE_MEDIA.SINA));
		assertEquals("SINA 大闹天宫 /sdcard/shot.jpg", post.platform + " " + post.text + " " + post.image.path);
		assertEquals("[share true]", ShadowMQHelper.calls.toString());
		// An image under assets comes through as a decoded bitmap rather than a path.
		assertNotNull(share(1, "hi", "assets/share.png").image.bitmap);
		// Empty text reports failure.
		share(1, "", "/sdcard/shot.jpg");
		assertEquals("[share false]", ShadowMQHelper.calls.toString());
		share(3, "hi", "/sdcard/shot.jpg");
		assertTrue(ShadowMQHelper.calls.isEmpty());
	}

	@Test
	public void wechatTimelineNeedsWechatInstalled() {
		launch();
		share(2, "hi", "/sdcard/shot.jpg");
		// Before WeChat is installed, the share shows the install-request toast and reports
		// failure.
		assertEquals("请先安装微信客户端！", ShadowToast.getTextOfLatestToast());
		assertEquals("[share false]", ShadowMQHelper.calls.toString());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		UMSocialService.Post post = share(2, "hi", "/sdcard/shot.jpg");
		// The timeline share sets wx_ewan_appid as the circle app id and posts to WEIXIN_CIRCLE.
		assertEquals("wx_ewan_appid", umeng.getConfig().circleAppId);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, post.platform);
		assertEquals("[share true]", ShadowMQHelper.calls.toString());
	}

	@Test
	public void wxCallbackSendsPendingShareAndReportsAnswers() {
		List<String> heard = new ArrayList<String>();
		c.a<String> listener = new c.a<String>() {
			public void onComplete(String msg, String result) {
				heard.add(msg + " " + result);
			}

			public void a(String msg) {
				heard.add(msg);
			}

			public void onCancel() {
				heard.add("cancel");
			}
		};
		// The WXAPI created by ShareHelper records each request it is given; the list is read
		// here.
		List<?> sent = ((WXAPIFactory.Api) ShareHelper.getInstance().getApi()).sentRequests;
		sent.clear();
		// Marks a share as pending for the callback activity to send.
		ShareHelper.getInstance().setSharing(true);
		Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The first start sends the pending share and finishes at once. By the second start
		// isPendingShare is false, and the activity stays open, so exactly one request goes out.
		for (int i = 0; i < 2; i++) {
			WXCallbackActivity.start(RuntimeEnvironment.getApplication(), thumb, "http://game.example", "Title", "Text", listener);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue(Robolectric.buildActivity(WXCallbackActivity.class, intent).create().get().isFinishing() == (i == 0));
		}
		assertEquals(1, sent.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		// The request carries the URL, title and text unchanged, scene 1, and thumbnail data made
		// from the 8x8 bitmap.
		assertEquals("http://game.example Title Text 1",
				req.message.mediaObject.webpageUrl + " " + req.message.title + " " + req.message.description + " " + req.scene);
		assertNotNull(req.message.thumbData);
		assertFalse(ShareHelper.getInstance().isPendingShare());
		// ERR_OK, ERR_AUTH_DENIED and ERR_USER_CANCEL reach the listener, in that order, as
		// onComplete with the success text and ok, a with the failure text, and onCancel.
		for (int code : new int[] {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL}) {
			Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
					.putExtra(BaseResp.EXTRA_ERR_CODE, code);
			Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		}
		Intent request = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(BaseReq.EXTRA_TRANSACTION, "showmessage1");
		// An intent carrying a request transaction instead of an error code finishes the entry
		// activity and adds nothing to the listener.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, request).create().get().isFinishing());
		assertEquals("[分享成功 ok, 授权失败, cancel]", heard.toString());
	}
}
