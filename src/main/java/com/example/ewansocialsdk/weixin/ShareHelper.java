package com.example.ewansocialsdk.weixin;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Sends web-page shares to WeChat and keeps whether a share waits to be sent.
 */
public class ShareHelper {
	private static ShareHelper mInstance;
	// No Context is handed to this helper, so the API is made without one.
	private final IWXAPI mApi = WXAPIFactory.createWXAPI(null, null);
	private boolean mPendingShare;

	public static synchronized ShareHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ShareHelper();
		}
		return mInstance;
	}

	public IWXAPI getApi() {
		return mApi;
	}

	public boolean isPendingShare() {
		return mPendingShare;
	}

	public void setSharing(boolean sharing) {
		mPendingShare = sharing;
	}

	public void share(Bitmap bitmap, String url, String title, String content, boolean toTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}
}
