/*
 * Checks what one launch sets up: the platform SDK initialised with its client, CP and packet IDs,
 * and a storage folder under external storage. It also checks that the device ID, config name and
 * storage path are handed to the native game. With no SD card, a warning dialog shows and the
 * native game gets an empty storage path.
 */
package com.garririx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.cw.platform.R;
import com.cw.platform.open.CwPlatform;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class LaunchTest extends AppTest {
	@Test
	public void launchStartsSdkAndHandsGameItsSetup() {
		launch();
		assertTrue(activity.isResumed());
		Log.i("MQLib", "MQActivity resumed");
		CwPlatform sdk = CwPlatform.getInstance();
		assertTrue(sdk.isInitSuc());
		// Client, CP and packet IDs, in that order, as the initialised SDK holds them.
		assertEquals("1001 2001 21447", sdk.clientId + " " + sdk.cpId + " " + sdk.packetId);
		String storage = Environment.getExternalStorageDirectory().getPath() + "/.garririx/com.garririx.dntg.ewan";
		assertTrue(new File(storage).isDirectory());
		String mac = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// The UUID passed to the native game is the Wi-Fi MAC address with its colons removed.
		assertTrue(ShadowMQHelper.calls.contains("uuid " + mac.replace(":", "")));
		assertTrue(ShadowMQHelper.calls.contains("config ewan"));
		assertTrue(ShadowMQHelper.calls.contains("storage " + storage));
	}

	@Test
	public void launchWithoutSdCardWarns() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sd_warn), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.sd_nosd), shadowOf(dialog).getMessage());
		// With no SD card, the storage call still happens, but its path is empty.
		assertTrue(ShadowMQHelper.calls.contains("storage "));
	}
}
