/*
 * Stand-in for the WeChat open SDK. WeChat itself is not reached: the API keeps each
 * request it is given, and hands on a request from WeChat or an answer only when an
 * intent carries one.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static class Api implements IWXAPI {
		public final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

		@Override
		public boolean sendReq(BaseReq req) {
			Log.d("WXAPI", "sendReq " + req.transaction);
			sentRequests.add(req);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent != null && intent.hasExtra(BaseReq.EXTRA_TRANSACTION)) {
				BaseReq req = new BaseReq() {
				};
				req.transaction = intent.getStringExtra(BaseReq.EXTRA_TRANSACTION);
				handler.onReq(req);
				return true;
			}
			if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}
	}
}
