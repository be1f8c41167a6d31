/*
 * Binds the game to the Cw platform SDK. init reads the client and CP ids plus a packet id and
 * starts the SDK; only when the SDK reports 200 are the login, cancel and logout listeners
 * registered, and these forward to mHelper. login, gameCenter, recharge and cpInfo first check
 * isInitSuc; login, gameCenter and recharge show a toast when the SDK is not ready, while cpInfo
 * just returns. IBase.Instance() creates this class by name through its implicit no-argument
 * constructor.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cw.platform.open.CwCallbackListener;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwLoginListener;
import com.cw.platform.open.CwPlatform;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity extends IBase {


    private class LoginInfo{
    	public String openid;
    	public String token;
    }
    
    /**
     * Runs only from the init callback after a 200 result, so login and logout events reach
     * mHelper only once the SDK has started.
     */
    private void RegSDK_CallBack() {
		CwPlatform.getInstance().setLoginListener(new CwLoginListener() {

			@Override
			public void callback(CwLogin result) {
				// 用户登录后的相关数据
				LoginInfo info = new LoginInfo();
				info.openid = result.getOpenId();
				info.token = result.getToken();

				// The LoginInfo object itself, holding openid and token, is passed to the host as
				// the login result.
				mHelper.CallLoginEndNative(info);
			}
		});

		// 取消登录，不做处理
		CwPlatform.getInstance().setCancelLogListener(new CwCallbackListener() {

			@Override
			public void callback(int exit) {
			}
		});
		// 注销登录
		CwPlatform.getInstance().setLogoutListener(new CwCallbackListener() {

			@Override
			public void callback(int arg0) {
				mHelper.CallLogoutEndNative();
			}
		});

	}

	// 统计角色信息
	@Override
	public void cpInfo(JSONObject jsonObj) {
		// Role statistics are dropped quietly before the SDK is initialized. Missing or mistyped
		// JSON fields are swallowed by the catch below.
		if (CwPlatform.getInstance().isInitSuc() == false) {
			return;
		}

		try {
			String IFuncName = jsonObj.getString("IFuncName");
            Log.e("MQLib", IFuncName);

			// Only "create_player" (sent with type 2) and "login" (type 1) are forwarded; any
			// other IFuncName is ignored. PlayerLevel is read as an int and sent as text.
			if (IFuncName.equals("create_player")) {
				// 创建角色
				CwPlatform.getInstance().collectGameData(mActivity,
                        2, jsonObj.getInt("ServerID"),
						jsonObj.getString("playerName"),
						String.valueOf(jsonObj.getInt("PlayerLevel")), "");
			} else if (IFuncName.equals("login")) {
				// 登陆游戏
				CwPlatform.getInstance().collectGameData(mActivity,
                        1, jsonObj.getInt("ServerID"),
						jsonObj.getString("playerName"),
						String.valueOf(jsonObj.getInt("PlayerLevel")), "");
			}

		} catch (JSONException e) {
		}
	}

	@Override
	public void gameCenter(int centerId) {
		
		if (!CwPlatform.getInstance().isInitSuc()) {
			Toast.makeText(mActivity, "SDK还没初始化.", Toast.LENGTH_LONG).show();
			return;
		}

		switch (centerId) {
		case SDK_USERCENTER: // 用户信息管理
			CwPlatform.getInstance().enterCwPlatformView(this.mActivity);
			break;
		}
	}

	@Override
	public boolean init(Activity activity, IHelper helper,
			String SdkConfigure, String PlatConfigure) {
		super.init(activity, helper, SdkConfigure, PlatConfigure);

		// SdkConfigure must hold at least two '|'-separated fields, client id then CP id, as in
		// "a|b". With fewer fields, infos[1] throws ArrayIndexOutOfBoundsException.
		String[] infos = SdkConfigure.split("\\|");
		String szClientID = infos[0];
		String szCpID = infos[1];

		// 如果assets目录下有cw_packetid.txt文件，则读取
		String szPacketID = "21447";

		// Only the first line of the asset is used. If the asset is missing, the default packet id
		// stays; if the file is empty, readLine returns null.
		try {
			InputStream isOut = mActivity.getAssets().open("cw_packetid.txt");
			
			InputStreamReader isrOut = new InputStreamReader(isOut, "ascii"); // 指定以ASCII编码读取
			
			BufferedReader brOut = new BufferedReader(isrOut);
			
			szPacketID = brOut.readLine();
			brOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		CwPlatform.getInstance().initSDK(this.mActivity, szClientID, szCpID,
				1, szPacketID,
				new CwCallbackListener() {

					@Override
					public void callback(int code) {
						if (code == 200) {
	                             //初始化成功，可以进行接下来登录操作。
							Log.e("MQLib", "初始化成功！");
							// 注册登录回调
							RegSDK_CallBack();
						} else {
							//初始化失败
							Log.e("MQLib", "初始化失败！");
						}
					}
				});

		// Returns true at once; the SDK's callback above reports the init result later.
		return true;
	}

	@Override
	public void login() {
		if (CwPlatform.getInstance().isInitSuc()) {
			CwPlatform.getInstance().cwLoginView(this.mActivity);
		} else {
			Toast.makeText(this.mActivity, "初始化失败，请退出重启游戏！", Toast.LENGTH_LONG)
					.show();
		}
		
	}

	@Override
	public void logout() {
		mHelper.CallLogoutEndNative();
	}

	@Override
	public void onExit() {
		CwPlatform.getInstance().releaseRes(this.mActivity, new CwCallbackListener() { 
			
			@Override
			public void callback(int arg0) {
				// The activity finishes only after the SDK reports that its resources are
				// released.
				mActivity.finish();
			}
		});
	}

	@Override
	public void recharge(RechargeInfo rechargeInfo) {

		if (!CwPlatform.getInstance().isInitSuc()) {
			Toast.makeText(mActivity, "SDK还没初始化.", Toast.LENGTH_LONG).show();
			return;
		}

		// The last argument joins the total gold and the product name with no separator: payGold
		// 60, freeGold 6 and productName "Gems" give "66Gems".
		CwPlatform.getInstance().enterPayCenterView(this.mActivity,
				rechargeInfo.serverID, rechargeInfo.orderId,
				rechargeInfo.price, String.valueOf(rechargeInfo.payGold + rechargeInfo.freeGold) + rechargeInfo.productName);
	}

}
