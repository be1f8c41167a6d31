/*
 * Stand-in for the WeChat open SDK: WeChat's answer, read from the extras of the intent
 * WeChat starts the app's entry activity with.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
