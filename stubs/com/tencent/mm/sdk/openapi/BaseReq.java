/*
 * Stand-in for the WeChat open SDK: a request sent to WeChat, or one from WeChat, whose
 * transaction is read from the extras of the intent WeChat starts the app's entry activity with.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public static final String EXTRA_TRANSACTION = "_wxapi_basereq_transaction";

	public String transaction;
}
