/*
 * Drives the platform account and payment calls through MQHelper and checks what reaches the
 * native game and the SDK. It covers sign-in and its cancellation, logout and the user centre,
 * recharge orders, the exit dialog and a direct exit. loginAs() opens the sign-in dialog and fills
 * its text field. Each test then presses a dialog button and idles the looper, so the resulting
 * callbacks show up in ShadowMQHelper.calls.
 */
package com.garririx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.cw.platform.open.CwPlatform;
import com.garririx.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlatformTest extends AppTest {
	/**
	 * Assumes that the sign-in dialog's view is a single EditText holding the account name.
	 */
	private static AlertDialog loginAs(String account) {
		MQHelper.JniLogin();
		idle();
		AlertDialog dialog = (AlertDialog) latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		return dialog;
	}

	@Test
	public void signInHandsGameOpenIdAndToken() throws Exception {
		launch();
		loginAs("hero").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String call = ShadowMQHelper.calls.get(ShadowMQHelper.calls.size() - 1);
		assertTrue(call, call.startsWith("login "));
		// substring(6) drops "login" and its space, leaving JSON with exactly two entries, openid
		// and token, both non-empty.
		JSONObject json = new JSONObject(call.substring(6));
		assertEquals(2, json.length());
		assertFalse(json.getString("openid").isEmpty());
		assertFalse(json.getString("token").isEmpty());
		// The SDK keeps the account name typed into the dialog.
		assertEquals("hero", CwPlatform.getInstance().account);
	}

	@Test
	public void cancelledOrUninitialisedSignInSendsNothing() {
		launch();
		ShadowMQHelper.calls.clear();
		// Cancelling the dialog sends nothing to the native game.
		loginAs("hero").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ShadowMQHelper.calls.isEmpty());
		// With this SDKConfig, JniLogin only shows the init-failure toast. No new dialog opens and
		// no login call is sent.
		metaData().putString("SDKConfig", "|2001");
		launch();
		AlertDialog before = (AlertDialog) latestDialog();
		MQHelper.JniLogin();
		idle();
		assertEquals("初始化失败，请退出重启游戏！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, latestDialog());
		assertFalse(ShadowMQHelper.calls.toString().contains("login"));
	}

	@Test
	public void logoutAndUserCentreEndInLogoutEnd() {
		launch();
		ShadowMQHelper.calls.clear();
		// Logout reaches the native game as a single logout call.
		MQHelper.JniLogout();
		idle();
		assertEquals("[logout]", ShadowMQHelper.calls.toString());
		// Code 101 shows no dialog. Code 102 after sign-in opens a user centre that names the
		// account, and its positive button ends in a logout call.
		MQHelper.JniGameCenter(101);
		idle();
		assertNull(latestDialog());
		loginAs("hero").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MQHelper.JniGameCenter(102);
		idle();
		AlertDialog centre = (AlertDialog) latestDialog();
		assertTrue(shadowOf(centre).getMessage().toString().contains("hero"));
		centre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("logout", ShadowMQHelper.calls.get(ShadowMQHelper.calls.size() - 1));
	}

	@Test
	public void rechargeOpensPayCentreAndBadJsonSendsNothing() {
		launch();
		// The product JSON is left unclosed so the first recharge can append the brace. The second
		// recharge carries only ID and adds no order.
		String product = "{'ID':'p6','Ingot':60,'ExtreIngot':6,'Money':6,'player_servername':'s7',"
				+ "'player_userid':'u1','player_userlevel':9,'player_nickname':'Bob','payer_curGold':0,"
				+ "'payer_vipLevel':1,'player_serverid':7,'user_ext_data':''";
		MQHelper.JniRechargeBegin();
		MQHelper.JniRecharge("o1", product + "}");
		MQHelper.JniRecharge("o2", "{'ID':'p6'}");
		MQHelper.JniRechargeEnd();
		idle();
		// An order reads server id|order|money|total: 7, o1, 6, and 60 + 6 = 66 with its suffix.
		assertEquals("[7|o1|6|66元宝]", CwPlatform.getInstance().payOrders.toString());
	}

	@Test
	public void exitDialogContinuesOrQuits() {
		launch();
		// Two calls in a row are accepted. The negative button closes the latest dialog, and a
		// later call builds a new one.
		MQHelper.JniExitGame();
		MQHelper.JniExitGame();
		idle();
		AlertDialog first = (AlertDialog) latestDialog();
		assertEquals(activity.getString(R.string.mq_exitTitle), shadowOf(first).getTitle());
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(first.isShowing());
		MQHelper.JniExitGame();
		idle();
		AlertDialog second = (AlertDialog) latestDialog();
		assertTrue(second != first && second.isShowing());
		// Quitting finishes the activity, releases the SDK and sends exit to the native game.
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertFalse(CwPlatform.getInstance().isInitSuc());
		assertTrue(ShadowMQHelper.calls.contains("exit"));
	}

	@Test
	public void jniExitReleasesSdkAndFinishes() {
		launch();
		// JniExit finishes in the same way, without showing a dialog.
		MQHelper.JniExit();
		idle();
		assertTrue(activity.isFinishing());
		assertFalse(CwPlatform.getInstance().isInitSuc());
	}
}
