/*
 * Stand-in for the CwPlatform sign-in and pay SDK. No platform server is reached: the login view
 * and user centre are plain dialogs, game data and pay orders are recorded here, and no order is
 * ever reported paid.
 */
package com.cw.platform.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CwPlatform {
	public static final int SUCCESS = 200;
	public static final int FAILED = 400;
	private static final String TAG = "CwPlatform";
	private static final CwPlatform INSTANCE = new CwPlatform();

	public String clientId;
	public String cpId;
	public String packetId;
	public String account;
	public final List<String> gameData = new ArrayList<String>();
	public final List<String> payOrders = new ArrayList<String>();
	private boolean initSuc;
	private CwLoginListener loginListener;
	private CwCallbackListener cancelListener;
	private CwCallbackListener logoutListener;

	public static CwPlatform getInstance() {
		return INSTANCE;
	}

	public void initSDK(Activity activity, String clientId, String cpId, int orientation,
			String packetId, CwCallbackListener listener) {
		this.clientId = clientId;
		this.cpId = cpId;
		this.packetId = packetId;
		account = null;
		loginListener = null;
		cancelListener = null;
		logoutListener = null;
		gameData.clear();
		payOrders.clear();
		initSuc = clientId != null && clientId.length() > 0 && cpId != null && cpId.length() > 0;
		Log.d(TAG, "initSDK client=" + clientId + " cp=" + cpId + " packet=" + packetId);
		listener.callback(initSuc ? SUCCESS : FAILED);
	}

	public boolean isInitSuc() {
		return initSuc;
	}

	public void setLoginListener(CwLoginListener listener) {
		loginListener = listener;
	}

	public void setCancelLogListener(CwCallbackListener listener) {
		cancelListener = listener;
	}

	public void setLogoutListener(CwCallbackListener listener) {
		logoutListener = listener;
	}

	public void cwLoginView(Activity activity) {
		final EditText accountField = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("登录").setView(accountField)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = accountField.getText().toString().trim();
						if (name.length() > 0 && loginListener != null) {
							account = name;
							String openId = UUID.nameUUIDFromBytes((clientId + "|" + name).getBytes()).toString();
							loginListener.callback(new CwLogin(openId, UUID.randomUUID().toString()));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cancelListener != null) {
							cancelListener.callback(0);
						}
					}
				}).show();
	}

	public void enterCwPlatformView(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("用户中心").setMessage("账号: " + account)
				.setPositiveButton("注销", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						account = null;
						if (logoutListener != null) {
							logoutListener.callback(SUCCESS);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public void collectGameData(Activity activity, int type, int serverId, String playerName,
			String playerLevel, String ext) {
		String data = type + "|" + serverId + "|" + playerName + "|" + playerLevel;
		Log.d(TAG, "collectGameData " + data);
		gameData.add(data);
	}

	public void enterPayCenterView(Activity activity, int serverId, String orderId, int price,
			String productDesc) {
		String order = serverId + "|" + orderId + "|" + price + "|" + productDesc;
		Log.d(TAG, "pay order " + order + " (never reported paid)");
		payOrders.add(order);
	}

	public void releaseRes(Activity activity, CwCallbackListener listener) {
		account = null;
		initSuc = false;
		listener.callback(SUCCESS);
	}
}
