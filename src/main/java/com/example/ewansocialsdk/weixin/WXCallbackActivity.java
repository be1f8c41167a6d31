/*
 * Runs a blank, translucent, full-screen activity that both sends a WeChat share and takes the
 * WeChat SDK's replies to it. start() puts url, title and content in the launch intent but keeps
 * the bitmap and watcher in static fields, which every instance shares, the WXEntryActivity
 * subclass included. Each intent goes to the ShareHelper API with this activity as handler, which
 * routes replies to onReq or onResp.
 */
package com.example.ewansocialsdk.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ewan.common.util.LogUtil;

import com.example.ewansocialsdk.d.c;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
	private final String TAG = WXCallbackActivity.class.getSimpleName();
	private ShareHelper shareHelper;

	/**
	 * Set only by start() and never cleared here, so a later reply still reaches the last watcher
	 * given.
	 */
	private static c.a<String> listener;
	private static Bitmap shareBitmap;
	private String mUrl;
	private String mTitle;
	private String mContent;
	
	public static void start(Context context, final Bitmap bitmap, String url,String title,
			String content, c.a<String> watcher) {
		Intent intent = new Intent(context, WXCallbackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		listener = watcher;
		shareBitmap = bitmap;
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Theme and window features come before super.onCreate and setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		this.setTheme(android.R.style.Theme_Translucent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		TextView view = new TextView(this);
		setContentView(view);
		
		mUrl = this.getIntent().getStringExtra("url");
		mTitle = this.getIntent().getStringExtra("title");
		mContent = this.getIntent().getStringExtra("content");
		LogUtil.d(TAG, "### WXCallbackActivity   mUrl=="+mUrl);
		LogUtil.d(TAG, "### WXCallbackActivity   mTitle=="+mTitle);
		LogUtil.d(TAG, "### WXCallbackActivity   mContent=="+mContent);
		LogUtil.d(TAG, "### WXCallbackActivity   onCreate");
		shareHelper = ShareHelper.getInstance();
		shareHelper.getApi().handleIntent(getIntent(), this);

		// 有待分享的内容时立即分享并关闭
		if (listener != null && shareHelper.isPendingShare()) {
			// Shares only when start() supplied a watcher and ShareHelper reports a pending share,
			// then clears the sharing flag and closes at once.
			Log.d(TAG, "### WXCallbackActivity   shareWx!!");
			shareHelper.share(shareBitmap,mUrl,mTitle,mContent, true);
			shareHelper.setSharing(false);
			finish();
		}
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		LogUtil.d(TAG, "### WXCallbackActivity   onNewIntent");
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the launch
		// one.
		setIntent(intent);
		shareHelper.getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	// IWXAPIEventHandler 接口方法
	@Override
	public void onResp(BaseResp resp) {
		// Success, auth denied and user cancel each map to their own watcher call, and any other
		// code counts as a share failure; with no watcher nothing is reported, but the activity
		// still finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (listener != null) {
				LogUtil.d(TAG, "### WXCallbackActivity  success!!");
				listener.onComplete("分享成功", "ok");
			}
			LogUtil.d("", "---ERR_OK");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			LogUtil.d("", "---ERR_AUTH_DENIED");
			if (listener != null) {
				listener.a("授权失败");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			LogUtil.d("", "---ERR_USER_CANCEL");
			if (listener != null) {
				listener.onCancel();
			}
			break;
		default:
			if (listener != null) {
				listener.a("分享失败");
			}
			break;
		}
		LogUtil.d("dddddd", "weixin3333333333333333333333");
		finish();
	}

}
