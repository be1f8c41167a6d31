/*
 * Bridges native game code and Java: native code calls the static Jni methods, which pack their
 * arguments into Messages for the shared MQHandler, and results flow back through the native
 * methods declared at the end. A constructor call must come first, since every Jni method uses the
 * static handler it creates. The IHelper overrides let the common SDK layer report login, logout,
 * share, exit and config results, most of which are forwarded straight to native code.
 */
package com.garririx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.garririx.sdk.IHelper;
import com.garririx.sdk.JsonTools;
import com.garririx.sdk.RechargeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MQHelper extends IHelper {

	private final static String TAG = "MQLib";
	@Override
	public String getAPPName(){
		return "大闹天宫HD";
	}
	/**
	 * Static and shared by all Jni methods; each new MQHelper replaces it, and its messages run on
	 * the looper of the thread that called the constructor.
	 */
	private static MQHandler mHandler;
	//------------DEFINE JNI FUNCTIONS HERE---------------
	//工具类接口
	public MQHelper(Activity context,String channel){
		mHandler = new MQHandler(context,channel);
	}
	public static void JniInit(){
		mHandler.sendEmptyMessage(MQHandler.MSG_ONENTER);
	}
	public static void JniExit(){
		mHandler.sendEmptyMessage(MQHandler.MSG_ONEXIT);
	}
	/**
	 * Adds funcName to the parsed object under "IFuncName": ("setLevel", {"level":5}) posts
	 * {"level":5,"IFuncName":"setLevel"}. Invalid JSON drops the call after printing the stack
	 * trace.
	 */
	public static void JniCpInfo(String funcName,String jsonstring){

		JSONObject obj;
		try {
			obj = new JSONObject(jsonstring);
			obj.put("IFuncName", funcName);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		Message msg = new Message();
		msg.what = MQHandler.MSG_CPINFO;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	public static void JniHideTool(){
		mHandler.sendEmptyMessage(MQHandler.MSG_HIDETOOL);
	}
	public static void JniCheckVersion(){
		mHandler.sendEmptyMessage(MQHandler.MSG_CHECKVERSION);
	}
	public static void JniShowTool(){
		mHandler.sendEmptyMessage(MQHandler.MSG_SHOWTOOL);
	}
	public static void JniGameCenter(int type){
		Message msg;
		// Takes a pooled message bound to mHandler; arg1 carries the type unchanged.
		msg = mHandler.obtainMessage();
		msg.what = MQHandler.MSG_GAMECENTER;
		msg.arg1 = type;
		Log.w(TAG, "gamecenter: "+type+" -> "+msg.arg1);
		mHandler.sendMessage(msg);
	}
	public static void JniLogin(){
		mHandler.sendEmptyMessage(MQHandler.MSG_LOGIN);
	}
	public static void JniLogout(){
		mHandler.sendEmptyMessage(MQHandler.MSG_LOGOUT);
	}
	public static void JniExitGame(){
		mHandler.sendEmptyMessage(MQHandler.MSG_EXITGAME);
	}
	public static void JniRechargeBegin(){
		mHandler.sendEmptyMessage(MQHandler.MSG_RECHARGEBEGIN);
	}
	/**
	 * 充值
	 * @param orderID
	 * @param product JSON description of the product and the paying player
	 */
	public static void JniRecharge(String orderID,String product){
		// Every listed key must exist with a fitting type; any JSONException returns silently, so
		// no recharge message is sent. productName is always fixed.
		Log.e("JniRecharge", product);
		Log.i(TAG, "orderID("+orderID+") product("+product+")");
		RechargeInfo info = new RechargeInfo();
		JSONObject obj;
		try {
			obj = new JSONObject(product);
			info.productName = "元宝";
			info.productId = obj.getString("ID");
			info.orderId = orderID;
			info.payGold = obj.getInt("Ingot");
			info.freeGold = obj.getInt("ExtreIngot");
			info.price = obj.getInt("Money");
			info.serverName = obj.getString("player_servername");
			info.userId = obj.getString("player_userid");
			info.playerLevel = obj.getInt("player_userlevel");
			info.playerName = obj.getString("player_nickname");
			info.curGold = obj.getInt("payer_curGold");
			info.vipLevel = obj.getInt("payer_vipLevel");
			info.serverID = obj.getInt("player_serverid");
			info.extData = obj.getString("user_ext_data");
		} catch (JSONException e) {
			return;
		}

		Message msg = new Message();
		msg.what = MQHandler.MSG_RECHARGE;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	public static void JniRechargeEnd(){
		mHandler.sendEmptyMessage(MQHandler.MSG_RECHARGEEND);
	}
	public static void JniPlayVideo(String path,boolean IsOrientation){
		Message msg = new Message();
		msg.what = MQHandler.MSG_PLAYVIDEO;
		// The boolean travels as arg1, 1 or 0, and MQHandler turns nonzero back into true.
		msg.arg1 = IsOrientation?1:0;
		msg.obj = new String(path);
		mHandler.sendMessage(msg);
	}
	public static void JniOpenUrl(String url){
		Message msg = new Message();
		msg.what = MQHandler.MSG_OPENURL;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}
	/**
	 * Width and height both 0 ask MQHandler to close the overlay instead of opening one.
	 */
	public static void JniOpenNotice(int x,int y,int w,int h,String url){
		Message msg = mHandler.obtainMessage(MQHandler.MSG_OPEN_NOTICE);
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", w);
		bundle.putInt("height", h);

		if(url!=null&&url.length()>0&&!url.startsWith("http://")&&!url.startsWith("https://"))
			url = "http://"+url;
		bundle.putString("url", url);
		Log.d(TAG, "notice url:"+url);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	public static void JniResume(){
		mHandler.sendEmptyMessage(MQHandler.MSG_RESUME);
	}
	public static void JniShare(int type,String content,String pathAndFilename){
		Message msg = new Message();
		msg.what = MQHandler.MSG_SHARE;
		msg.arg1 = type;
		Bundle bundle = new Bundle();
		// Keys "msg" and "imgPath" must match those read in handleMessage and rebuilt by
		// handlerShare after OAuth.
		bundle.putString("msg", content);
		bundle.putString("imgPath", pathAndFilename);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	/**
	 * The file at path is overwritten by MQHandler's downscaled JPEG, and the result arrives
	 * through nativeScreenCaptureEnd.
	 */
	public static void JniScaling(String path){
		Message msg = new Message();
		msg.what = MQHandler.MSG_SCALING;
		msg.obj = path;
		mHandler.sendMessage(msg);
	}
	//----------------Defined Native Functions---------------
	public static native int nativeIPlatformInit();
	/**
	 * Implemented in the native library; MQHandler reports through nativeScreenCaptureEnd,
	 * nativeExitGame and nativeShareEnd.
	 */
	public static native void nativeScreenCaptureEnd(Boolean isSuc);
	public static native void nativeLoginEnd(String jsonObject);
	public static native void nativeLogoutEnd();
	public static native void nativeExitGame();
	public static native void nativeSetAndroidMACAccess(String mac);
	public static native void nativeSetAndroidUUID(String string);
	public static native void nativeSetExtStorage(String obbDownload);
	public static native void nativeSetConfig(String string);
	public static native void nativeNoticeEnd();
	public static native void nativeShareEnd(boolean ifSucc);
	/**
	 * Static entry for code holding no MQHelper instance, such as MQHandler's share listeners.
	 */
	public static void staticCallShareEndNative(boolean bl){
		nativeShareEnd(bl);
	}

	//----IHelper callbacks----
	@Override
	public void CallConfigureIPlatformNative(String sourceStr) {
		nativeSetConfig(sourceStr);
	}
	@Override
	public void CallLoadingNative() {// no used
	}
	@Override
	public void CallLoadendNative() {// no used
	}
	@Override
	public void CallResumeNative() {
	}
	@Override
	public void CallPauseNative() {
	}

	@Override
	public void CallLoginEndNative(Object sourceObj) {
		// The SDK login result is converted by JsonTools and sent as its string form.
		Object obj = JsonTools.jsObjFromObject(sourceObj);
		
		nativeLoginEnd(obj.toString());
	}
	@Override
	public void CallLogoutEndNative() {
		nativeLogoutEnd();
	}
	@Override
	public String CallDecodeConfigureStringNative(String sourceStr) {
		// Returns the input unchanged.
		String deStr = sourceStr;
		return deStr;
	}
	@Override
	public void CallShareEndNative(boolean isSuc) {
		nativeShareEnd(isSuc);
	}
	@Override
	public void CallExitGameNative() {
		nativeExitGame();
	}

}
