/*
 * Sends game statistics through MQHelper.JniCpInfo and checks where they arrive: the analytics
 * event list and the game data the platform SDK collects. Further tests cover the ewan_notk
 * channel, which skips analytics, an SDKConfig of |2001, the restart path through MQService, and
 * lifecycle calls that reach analytics.
 */
package com.garririx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.platform.open.CwPlatform;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowService;

public class CpInfoTest extends AppTest {
	/**
	 * Role JSON in single-quoted form, with the account, name, server and level fields that the
	 * role reports read.
	 */
	private static final String ROLE = "{'accountId':'a1','playerName':'Bob','ServerID':3,'PlayerLevel':5}";

	@Test
	public void roleStatisticsReachAnalyticsAndSdk() {
		launch();
		TalkingDataGA.events.clear();
		MQHelper.JniCpInfo("create_player", ROLE);
		MQHelper.JniCpInfo("login", ROLE);
		MQHelper.JniCpInfo("setLevel", "{'level':7}");
		MQHelper.JniCpInfo("setGameServer", "{'gameServer':'s3'}");
		MQHelper.JniCpInfo("onChargeRequest", "{'orderId':'o1','totalGold':'66','currencyAmount':6}");
		MQHelper.JniCpInfo("onChargeOnlySuccess", "{'orderId':'o1'}");
		idle();
		// Every call here adds one event, in call order. The charge request shows total gold 66
		// with its suffix, the currency amount 6 as 6.0 CNY, then 66.0 and the channel.
		assertEquals("[account a1, account a1 name Bob, account a1 level 7, account a1 server s3, "
				+ "chargeRequest o1 66元宝 6.0 CNY 66.0 ewan, chargeSuccess o1]", TalkingDataGA.events.toString());
		// Each entry reads type|server|name|level. create_player adds type 2 and login adds type
		// 1; the other calls add no game data.
		assertEquals("[2|3|Bob|5, 1|3|Bob|5]", CwPlatform.getInstance().gameData.toString());
	}

	@Test
	public void notkChannelSkipsAnalyticsAndBadRolesReportNothing() {
		metaData().putString("DC_CHANNEL", "ewan_notk");
		launch();
		TalkingDataGA.events.clear();
		MQHelper.JniCpInfo("login", ROLE);
		// A role with only ServerID adds nothing, and neither does levelUp, so only the login
		// entry remains.
		MQHelper.JniCpInfo("create_player", "{'ServerID':3}");
		MQHelper.JniCpInfo("levelUp", ROLE);
		idle();
		assertTrue(TalkingDataGA.events.isEmpty());
		assertEquals("[1|3|Bob|5]", CwPlatform.getInstance().gameData.toString());
		// After a relaunch with SDKConfig set to |2001, a login adds no game data at all.
		metaData().putString("SDKConfig", "|2001");
		launch();
		MQHelper.JniCpInfo("login", ROLE);
		idle();
		assertTrue(CwPlatform.getInstance().gameData.isEmpty());
	}

	@Test
	public void restartExitsGameAndServiceRelaunches() throws Exception {
		launch();
		MQHelper.JniCpInfo("restartGame", "{}");
		idle();
		assertTrue(ShadowMQHelper.calls.contains("exit"));
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(MQService.class.getName(), intent.getComponent().getClassName());
		// The relaunch service is told which package to start through the name extra.
		assertEquals("com.garririx.dntg.ewan", intent.getStringExtra("name"));
		MQService service = Robolectric.buildService(MQService.class, intent).create().startCommand(0, 1).get();
		ShadowService shadow = shadowOf(service);
		// After one second no activity has started yet. waitFor then allows up to five more
		// seconds for the service to relaunch MQActivity.
		Thread.sleep(1000);
		assertEquals(null, shadow.peekNextStartedActivity());
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertEquals("com.garririx.dntg.ewan/com.garririx.lib.MQActivity",
				shadow.getNextStartedActivity().getComponent().flattenToString());
	}

	@Test
	public void lifecycleReachesAnalytics() {
		launch();
		controller.pause();
		assertEquals("[TCAgent.init YOUR_TCAGENT_KEY ewan, TalkingDataGA.init YOUR_TALKINGDATA_APP_ID ewan, "
				+ "TalkingDataGA.onResume, TCAgent.onResume, TalkingDataGA.onPause, TCAgent.onPause]",
				TalkingDataGA.events.toString());
		TalkingDataGA.events.clear();
		// Once TCAGentKey is taken out of the meta-data, a launch makes no TCAgent calls at all.
		metaData().remove("TCAGentKey");
		launch();
		assertFalse(TalkingDataGA.events.toString().contains("TCAgent"));
	}
}
