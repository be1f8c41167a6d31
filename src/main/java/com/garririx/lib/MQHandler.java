/*
 * Runs on the looper that builds it and turns numbered messages, posted by MQHelper's static Jni
 * methods, into calls on the IBase singleton or into local work: TDGA analytics reports, Umeng
 * social sharing, a WebView notice overlay, screenshot downscaling and url or apk handling.
 * handleMessage is the single entry point; it switches on msg.what and hands msg.obj, msg.arg1 or
 * the data Bundle to a private helper. Results of asynchronous work go back to native code through
 * MQHelper's native methods. mFrameLayout and mWebView hold the one open overlay between messages,
 * and mTdgaAccount keeps the analytics account set by a login report.
 */
package com.garririx.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garririx.sdk.IBase;
import com.garririx.sdk.RechargeInfo;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MQHandler extends Handler{


	/**
	 * Uses Handler's no-looper constructor, so messages run on the looper of the thread that
	 * creates this object; the activity must be an MQActivity or the cast throws
	 * ClassCastException.
	 */
	public MQHandler(Activity p_activity,String channel){
		mChannel = channel;
		mActivity = (MQActivity)p_activity;
	}
	/**
	 * Sets neither mActivity nor mChannel, so both stay null on a handler built this way.
	 */
	public MQHandler(Looper looper){
		super(looper);
	}
	private final String TAG = "MQLib";
	/**
	 * Values of msg.what that MQHelper sends and handleMessage switches on; MSG_SCALING is 30,
	 * apart from the run 1 to 18, and any other value is only logged as unhandled.
	 */
	public static final int MSG_ONENTER = 1;
	public static final int MSG_ONEXIT = 2;
	public static final int MSG_CPINFO = 3;
	public static final int MSG_HIDETOOL = 4;
	public static final int MSG_SHOWTOOL = 5;
	public static final int MSG_CHECKVERSION = 6;
	public static final int MSG_GAMECENTER = 7; 
	public static final int MSG_LOGIN = 8;
	public static final int MSG_LOGOUT = 9;
	public static final int MSG_EXITGAME = 10;
	public static final int MSG_RECHARGEBEGIN = 11;
	public static final int MSG_RECHARGE = 12;
	public static final int MSG_RECHARGEEND = 13;
	public static final int MSG_PLAYVIDEO = 14;
	public static final int MSG_OPENURL = 15;
	public static final int MSG_OPEN_NOTICE = 16;
	public static final int MSG_RESUME = 17;
	public static final int MSG_SHARE = 18; 
	public static final int MSG_SCALING = 30;
	private MQActivity mActivity;
	/**
	 * Non-null mFrameLayout means a notice overlay is open; openWebview sets both fields and
	 * handlerNotice tears them down.
	 */
	private WebView mWebView = null;
	private FrameLayout mFrameLayout = null;
	/**
	 * Stays null until a "login" cpinfo report succeeds, so setLevel and setGameServer reports
	 * before that are dropped.
	 */
	private TDGAAccount mTdgaAccount = null;
	/**
	 * Channels containing "_notk" skip all analytics in handlerCpInfo; the value is also passed as
	 * the payment type of charge requests.
	 */
	private String mChannel;
	/**
	 * Paths starting with "assets/" are read from the APK assets; any other path goes to UMImage
	 * unchanged.
	 */
	private UMImage CreateUMImgBitmap(String imgPath){
		UMImage mImage;
		if(imgPath.startsWith("assets/")){
			// HEADLEN is 7, so "assets/share.png" becomes the asset name "share.png".
			int HEADLEN = "assets/".length();
			String realPath = imgPath.substring(HEADLEN,imgPath.length());
			Log.e(TAG, realPath);
			
			InputStream ims;
			try {
				ims = mActivity.getAssets().open(realPath);
				mImage = new UMImage(mActivity, BitmapFactory.decodeStream(ims));
				ims.close();

			} catch (IOException e) {
				e.printStackTrace();
				// On a failed asset read an image is still returned, built from an empty path, so
				// callers always get an object.
				mImage = new UMImage(mActivity, "");
			}
			

		}else
			mImage = new UMImage(mActivity, imgPath);
		return mImage;
	}
	/**
	 * Shrinks a screenshot file in place and reports success or failure to native code through
	 * nativeScreenCaptureEnd exactly once per call.
	 */
	private void handlerScaling(String imgPath){
		Log.e(TAG, imgPath);
		// 缩放图
		BitmapFactory.Options options = new BitmapFactory.Options();

		// First pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		// Integer division targets about 512 pixels of width: 1280 wide gives 2, decoded at 640;
		// 400 wide gives 0, clamped to 1. If the size read fails, outWidth is -1, which also
		// clamps to 1, and the second decode then returns null.
		options.inSampleSize = options.outWidth/512;
		if(options.inSampleSize<1)
			options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		Bitmap bitmap =  BitmapFactory.decodeFile(imgPath, options);
		// A failed decode leaves the original file untouched.
		if(bitmap==null){
			MQHelper.nativeScreenCaptureEnd(false);
			return;
		}
		
		// The JPEG at quality 90 replaces the source file under the same path.
		File f = new File(imgPath);        
	    if (f.exists()) {  
	        f.delete();  
	    }  
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			
			out.flush();
			out.close();
			MQHelper.nativeScreenCaptureEnd(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MQHelper.nativeScreenCaptureEnd(false);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			MQHelper.nativeScreenCaptureEnd(false);
			return;
		}
	}
	/**
	 * Handles one game report whose kind is in "IFuncName", the key JniCpInfo adds. A missing or
	 * mistyped key throws JSONException up to handleMessage, which ignores it.
	 */
	private void handlerCpInfo(JSONObject obj) throws JSONException{
		Log.d(TAG, "cpinfo: "+obj.toString());
		String name = obj.getString("IFuncName");
		
		// MQService is started with this package's name and relaunches the activity 1.5 seconds
		// later, while nativeExitGame lets native code end the current run.
		if(name.equals("restartGame")){
			Intent intent = new Intent();
			intent.setClass(mActivity, MQService.class);
			intent.putExtra("name", mActivity.getPackageName());
			mActivity.startService(intent);
			MQHelper.nativeExitGame();
		}
		// indexOf below zero means "_notk" is absent from the channel; the whole else-if chain
		// that follows depends on this one check.
		if(mChannel.indexOf("_notk")<0)
			if(name.equals("login")){
				// setAccount's result is null-checked before the player name is attached.
				mTdgaAccount = TDGAAccount.setAccount(obj.getString("accountId"));
				if(mTdgaAccount!=null)
					mTdgaAccount.setAccountName(obj.getString("playerName"));
				
			}else if(name.equals("setLevel")){
				if(mTdgaAccount!=null)
					mTdgaAccount.setLevel(obj.getInt("level"));
			}else if(name.equals("setGameServer")){
				if(mTdgaAccount!=null)
					mTdgaAccount.setGameServer(obj.getString("gameServer"));
			}else if(name.equals("logout")){
				
			}else if(name.equals("onChargeRequest")){
				// totalGold is read as a string twice: once with the currency suffix appended as
				// the label, once parsed as the virtual amount; "60" gives the label "60元宝" and
				// 60.0.
				TDGAVirtualCurrency.onChargeRequest(
						obj.getString("orderId"),
						obj.getString("totalGold")+"元宝",
						obj.getDouble("currencyAmount"),
						 "CNY", 
						 Double.valueOf(obj.getString("totalGold")), 
						 mChannel);
			}else if(name.equals("onChargeOnlySuccess")){
				TDGAVirtualCurrency.onChargeSuccess(obj.getString("orderId"));
			}
	}
	/**
	 * A message with both width and height 0 closes the overlay; any other size opens one.
	 * Bundle.getInt returns 0 for a missing key, so a bundle without sizes also closes.
	 */
	private void handlerNotice(Message msg){
		Bundle bundle = msg.getData();
		if(bundle==null){
			Log.e(TAG, "bundle or mFrameLayout is null");
		}else{
			int x = bundle.getInt("x");
			int y = bundle.getInt("y");
			int width = bundle.getInt("width");
			int height = bundle.getInt("height");
			String url = bundle.getString("url");
			if(width==0&&height==0){
				// When no overlay is open, only focus is moved back.
				if(mFrameLayout!=null){
					mFrameLayout.setVisibility(View.INVISIBLE);
					mWebView.setVisibility(View.INVISIBLE);
					mFrameLayout.removeView(mWebView);
					mWebView.destroy();
					mFrameLayout = null;
				}
				// Returns key focus to the game surface after the overlay goes.
				mActivity.mGLSurfaceView.requestFocus();
			}
			else
				openWebview(url, x, y, width, height);
		}

	}
	/**
	 * Returns false only for share types other than 1 and 2; every outcome of a supported type,
	 * failure included, is reported through staticCallShareEndNative instead of the return value.
	 */
	private boolean handlerShare(int shareType,String content,String imgPath){
		boolean ret = true;
		UMSocialService controller;
		switch(shareType){
		case 1:case 2:controller = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		break;
		default:return false;
		}
		switch(shareType){
		case 1:
			// Without a stored SHARE_MEDIA.SINA authorization, the share is delayed until OAuth
			// finishes.
			if(!OauthHelper.isAuthenticated(mActivity, SHARE_MEDIA.SINA))
			{
				//授权
				final Message msg2 = new Message();
				msg2.what = MQHandler.MSG_SHARE;
				msg2.arg1 = shareType;
				Bundle bundle = new Bundle();
				bundle.putString("msg",content);
				bundle.putString("imgPath", imgPath);
				msg2.setData(bundle);
				
				controller.doOauthVerify(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {}
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						MQHelper.staticCallShareEndNative(false);
					}
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						MQHandler.this.sendMessage(msg2);
					}
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						MQHelper.staticCallShareEndNative(false);
					}
				});
			}else{
				controller.setShareContent(content);
				controller.setShareMedia(CreateUMImgBitmap(imgPath));
				controller.directShare(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
					public void onStart() {}
					public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
						// Only status code 200 counts as success.
						MQHelper.staticCallShareEndNative((eCode==200?true:false));
					}
				});
			}
			
			break;
		case 2:
			
			boolean isInst = false;
			// Type 2 needs the package com.tencent.mm installed; without it the player sees a
			// toast and native code gets failure.
			List<PackageInfo> packInfos = mActivity.getPackageManager().getInstalledPackages(0);
			for(int i=0;i<packInfos.size();i++)
			{
				String pName = packInfos.get(i).packageName;
				if(pName.compareTo("com.tencent.mm")==0)
					isInst = true;
			}
			if(!isInst){
				// The toast is posted to the UI thread, since this handler may run on another
				// looper.
				mActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(mActivity, "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
					}
				});
				Log.d(TAG, "未安装微信");
				MQHelper.staticCallShareEndNative(false);				
				return ret;
			}
			String wxAppID = "";
			try {
				// The app id comes from the manifest meta-data key WEIXIN_APPID; any exception
				// there reports failure and stops.
				ApplicationInfo appi = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
				wxAppID = appi.metaData.getString("WEIXIN_APPID");
			} catch (Exception e) {
				MQHelper.staticCallShareEndNative(false);
				return ret;
			}
			
			String wxUrl="";
			// The share link depends on whether this package's name contains ".nd91".
			if(mActivity.getApplicationInfo().packageName.contains(".nd91"))
			{
			  wxUrl = "http://apk.91.com/Soft/Android/com.garririx.dntg.nd91-2-1.1.1.html";
			}else{
			  wxUrl = "http://game.example";
			}
			Log.d(TAG, "wxurl: "+wxUrl);
			controller.getConfig().supportWXPlatform(mActivity, wxAppID, wxUrl).setWXTitle("大闹天宫HD");

			controller.setShareMedia(CreateUMImgBitmap(imgPath));
			// 支持微信朋友圈
			controller.getConfig().supportWXCirclePlatform(mActivity, wxAppID, wxUrl).setCircleTitle(content);
			controller.setShareContent(content);
		
			// Only the WEIXIN_CIRCLE target is posted; success again means status 200.
			controller.directShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
					Log.d(TAG, "wx share beg");
					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
						Log.d(TAG, "wx share end");
						MQHelper.staticCallShareEndNative(stCode==200?true:false);
					}
				});
			
			break;
		}
		return ret;
	}
	/**
	 * Dispatches one message; each message waits 150 ms first, which also delays every message
	 * queued behind it.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		switch(msg.what){
		case MSG_ONENTER: IBase.Instance().onEnter();break;
		case MSG_ONEXIT: IBase.Instance().onExit();break;
		// Local handling comes first and its exceptions are ignored, so IBase.cpInfo always
		// receives the same object afterwards.
		case MSG_CPINFO:
			//自己实现
			try {
				handlerCpInfo((JSONObject)msg.obj);

			} catch (Exception e) {
			}
			//Common libs
			IBase.Instance().cpInfo((JSONObject)msg.obj);break;
		case MSG_HIDETOOL: IBase.Instance().hideTool();break;
		case MSG_CHECKVERSION: IBase.Instance().checkVersion();break;
		case MSG_SHOWTOOL: IBase.Instance().showTool();break;
		case MSG_GAMECENTER: IBase.Instance().gameCenter(msg.arg1);break;
		case MSG_LOGIN: IBase.Instance().login();break;
		case MSG_LOGOUT: IBase.Instance().logout();break;
		case MSG_EXITGAME:IBase.Instance().exitGame();break;
		case MSG_RECHARGEBEGIN: IBase.Instance().rechargeBegin();break;
		case MSG_RECHARGE: IBase.Instance().recharge((RechargeInfo)msg.obj);break;
		case MSG_RECHARGEEND: IBase.Instance().rechargeEnd();break;
		// arg1 carries the orientation flag, nonzero meaning true, as JniPlayVideo encodes it.
		case MSG_PLAYVIDEO:mActivity.playVideo((String)msg.obj,msg.arg1==0?false:true);
		break;
		case MSG_OPENURL:
			String url = ((String) msg.obj);
			// "apk:<url>" with mounted external storage downloads <url> to a file named after this
			// package plus ".apk"; otherwise every "apk:" in the string is removed and the rest
			// goes to IBase.openUrl.
			if (url.indexOf("apk:") == 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                MQDownload.init(mActivity);
                String apk = mActivity.getPackageName() + ".apk";
                url = url.substring("apk:".length());
                MQDownload.getInstance().download(url, apk);
			}else{
				url = url.replace("apk:", "");
				IBase.Instance().openUrl(url);
			}
			break;
		case MSG_OPEN_NOTICE:handlerNotice(msg);break;
		case MSG_RESUME:IBase.Instance().resume();break;
		// IBase.share gets the first try; only when it returns false does the built-in
		// handlerShare run.
		case MSG_SHARE:
			Bundle bundle = msg.getData();
			if(!IBase.Instance().share(msg.arg1, bundle.getString("msg"), bundle.getString("imgPath")))
				handlerShare(msg.arg1, bundle.getString("msg"), bundle.getString("imgPath"));
			break;
		case MSG_SCALING:handlerScaling((String)msg.obj);break;
		default:Log.w(TAG, "unhandle msg: "+msg.what);
		}
	}
	/**
	 * Only one overlay can exist; a second call while one is open is logged and ignored, so the
	 * caller must close the first with a zero-size notice.
	 */
	public void openWebview(String url,int x,int y,int w,int h){
		if(mFrameLayout!=null){
			Log.d(TAG, "openWebview err");
			return;
		}
		mFrameLayout = new FrameLayout(mActivity);
		// Sized w by h and placed x, y pixels from the top-left corner of the content area.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				w, h);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.leftMargin = x;
		lp.topMargin = y;// margin
		mWebView = new WebView(mActivity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Color 0 is fully transparent, so the game shows through empty parts of the page.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.loadUrl(url);
		mWebView.requestFocus();
		mWebView.setWebViewClient(new MQWebView(mActivity));
		// Returning true consumes every key event, so keys reaching the WebView do nothing there.
		View.OnKeyListener noneKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		};
		mWebView.setOnKeyListener(noneKeyListener);
		mFrameLayout.addView(mWebView);
		mActivity.addContentView(mFrameLayout, lp);
	}

}
