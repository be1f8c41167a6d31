/*
 * Base class for the Robolectric tests of the game's Android layer. Each test calls launch() to
 * build MQActivity and bring it to the resumed state, then drives it and idles the main looper so
 * posted work runs. Before every test, clearState() nulls the IBase singleton field, empties the
 * recorded native calls and analytics events, and marks external storage as mounted, so no state
 * carries from one test to the next. Any manifest meta-data change must go through metaData()
 * before launch() is called.
 */
package com.garririx.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.garririx.sdk.IBase;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Launches MQActivity from the shipped manifest, with the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Kept so subclasses can step the lifecycle further, for example pause and stop, after
	 * launch().
	 */
	protected ActivityController<MQActivity> controller;
	protected MQActivity activity;

	@Before
	public void clearState() throws Exception {
		// getDeclaredField plus setAccessible reaches the private field; set(null, null) works
		// only because mBase is static.
		Field base = IBase.class.getDeclaredField("mBase");
		base.setAccessible(true);
		base.set(null, null);
		ShadowMQHelper.calls.clear();
		TalkingDataGA.events.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected MQActivity launch() {
		controller = Robolectric.buildActivity(MQActivity.class).setup();
		activity = controller.get();
		// Work that the launch posts to the main looper runs before the test inspects anything.
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The shipped manifest's application meta-data, to change before launch(). */
	protected static Bundle metaData() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.garririx.dntg.ewan").applicationInfo.metaData;
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms make the five-second bound. Each round idles the looper, so results
		// posted from worker threads get handled.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Checking once more after the loop makes a timeout fail the test instead of returning
		// silently.
		assertTrue(condition.getAsBoolean());
	}
}
