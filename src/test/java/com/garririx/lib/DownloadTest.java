/*
 * Covers the in-game update flow started by MQHelper.JniOpenUrl. A URL with the apk: prefix asks
 * for confirmation, downloads to the download folder on external storage and starts the installer.
 * Plain URLs open in a viewer, and so do apk: URLs when no storage is mounted. A loopback server
 * provides the file. Its /slow path stalls part-way on a latch, so a test can stop the activity
 * during the download. stopServer() opens that latch before stopping the server, so no handler
 * thread is left waiting.
 */
package com.garririx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.cw.platform.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {
	/**
	 * The update body, 5000 bytes. One test fills it with a pattern so the written file can be
	 * compared byte for byte.
	 */
	private final byte[] apk = new byte[5000];
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;

	/** Serves the update on loopback; /slow sends a part, then waits for release. */
	private String serve(String path) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The declared length is always apk.length. For /slow, 100 bytes are sent and flushed
		// first, and then the handler blocks until release opens.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			OutputStream body = exchange.getResponseBody();
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				body.write(apk, 0, 100);
				body.flush();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
			body.write(apk);
			body.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@After
	public void stopServer() {
		// Runs after every test, including tests that never called serve(); server is then null.
		release.countDown();
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Adds the apk: prefix so the URL takes the update path. It checks that the dialog shown is
	 * the update prompt by its title.
	 */
	private AlertDialog update(String url) {
		MQHelper.JniOpenUrl("apk:" + url);
		idle();
		AlertDialog dialog = (AlertDialog) latestDialog();
		assertEquals(activity.getString(R.string.mq_updateTitle), shadowOf(dialog).getTitle());
		return dialog;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void confirmedUpdateDownloadsAndInstalls() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			// i * 7 wraps when cast to byte, giving varied values, so a shifted or truncated file
			// would not match.
			apk[i] = (byte) (i * 7);
		}
		launch();
		String url = serve("/game.apk");
		// The expected target is the package name plus .apk, inside the download folder on
		// external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "download/com.garririx.dntg.ewan.apk");
		// first with no download folder, then with the folder there and empty
		for (int i = 0; i < 2; i++) {
			file.delete();
			// Clearing notifications each round ensures that notification 2, found later, belongs
			// to this round.
			activity.getSystemService(NotificationManager.class).cancelAll();
			update(url).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(activity.getString(R.string.dl_ing), shadowOf(latestDialog()).getTitle());
			// Notification id 2 is taken as the sign that the download has finished writing the
			// file.
			waitFor(() -> notifications().getNotification(2) != null);
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			Intent install = shadowOf(activity).getNextStartedActivity();
			assertEquals("file://" + file, install.getDataString());
			assertEquals("application/vnd.android.package-archive", install.getType());
		}
	}

	@Test
	public void plainUrlsOpenAndCancelOrUnreachableDownloadNothing() throws Exception {
		launch();
		MQHelper.JniOpenUrl("http://game.example/news");
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).peekNextStartedActivity().getAction());
		assertEquals("http://game.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
		// The negative button closes the prompt without downloading.
		update("http://game.example/a.apk").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(latestDialog().isShowing());
		// Opening and then closing a socket on port 0 leaves a port with no listener, so the
		// download's connection is refused.
		ServerSocket unused = new ServerSocket(0);
		unused.close();
		update("http://127.0.0.1:" + unused.getLocalPort() + "/a.apk").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refused connection shows the dl_timeout toast, leaves no file behind and starts no
		// activity.
		waitFor(() -> activity.getString(R.string.dl_timeout).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/com.garririx.dntg.ewan.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With external storage removed, an apk: URL skips the prompt and opens in a viewer
		// instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MQHelper.JniOpenUrl("apk:http://game.example/a.apk");
		idle();
		assertEquals("http://game.example/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void stopWhileDownloadingNotifies() throws Exception {
		launch();
		update(serve("/slow")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The pause gives the download thread time to receive the first 100 bytes. Stopping the
		// activity while it waits must then post notification 1.
		Thread.sleep(300);
		controller.pause().stop();
		assertNotNull(notifications().getNotification(1));
	}
}
