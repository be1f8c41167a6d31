/*
 * Checks helper services of the IBase singleton against a launched activity: the order POST and
 * its loading dialog, the progress dialog calls, toasts from a worker thread, the version check,
 * and how the game's text editors treat the enter key. The order test runs a loopback HTTP server
 * that replies with the method, the X-Sign header and the body it received. The answer handed back
 * therefore shows exactly what was sent.
 */
package com.garririx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garririx.sdk.HttpUtils;
import com.garririx.sdk.IBase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BaseHelpersTest extends AppTest {
	/**
	 * Sends the order with one header and checks that a loading dialog shows while the request
	 * runs. It then waits until the answer has arrived and the dialog has closed.
	 */
	private String post(String url) throws Exception {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("X-Sign", "s1");
		AtomicReference<String> answer = new AtomicReference<String>();
		IBase.Instance().getSdkOrder(activity, url, "order=1", headers, answer::set);
		assertTrue(latestDialog().isShowing());
		waitFor(() -> answer.get() != null && !latestDialog().isShowing());
		return answer.get();
	}

	@Test
	public void sdkOrderPostsAndHandsBackAnswer() throws Exception {
		launch();
		// Port 0 lets the system choose a free port, which is read back below to build the base
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Sign")
					+ " " + body).getBytes("UTF-8");
			// The /fail path answers with status 500, so the test can see how an error status
			// reaches the caller.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("POST s1 order=1", post(base + "/order"));
			// An error status gives an empty string, not null. After the server stops, the refused
			// connection below does the same.
			assertEquals("", post(base + "/fail"));
		} finally {
			server.stop(0);
		}
		assertEquals("", post(base + "/order"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a b", "x y&");
		params.put("n", "1");
		// mapToString form-encodes the values, so the space becomes + and & becomes %26. The space
		// in the key is left as it is. The LinkedHashMap fixes the pair order as a then n.
		assertEquals("a b=x+y%26&n=1", HttpUtils.mapToString(params));
	}

	@Test
	public void loadDialogToastsVersionAndHooks() throws Exception {
		launch();
		IBase base = IBase.Instance();
		base.loadBegin("wait");
		ProgressDialog dialog = (ProgressDialog) latestDialog();
		assertTrue(dialog.isShowing());
		base.loadEnd();
		idle();
		assertFalse(dialog.isShowing());
		// loadAuto shows a dialog that closes by itself, so the test waits for it to close rather
		// than calling loadEnd.
		base.loadAuto();
		assertTrue(latestDialog().isShowing());
		waitFor(() -> !latestDialog().isShowing());
		// The toast is asked for from another thread and is checked only after the main looper
		// idles.
		Thread toast = new Thread(() -> base.toastMessage("hello"));
		toast.start();
		toast.join();
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertFalse(base.isOldInit());
		// isOldInit starts false and turns true once the installed versionCode is changed to 32.
		// It therefore follows the version at the time it is called.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 32;
		assertTrue(base.isOldInit());
		// These calls have no assertion; the test only requires that they run without throwing
		// once the activity is launched.
		MQHelper.JniInit();
		MQHelper.JniResume();
		MQHelper.JniHideTool();
		MQHelper.JniShowTool();
		MQHelper.JniCheckVersion();
		idle();
	}

	@Test
	public void multiLineEditorsKeepEnterAction() {
		launch();
		// The first two editors are built with true and the last two with false. After
		// onCreateInputConnection, only those built with false carry IME_FLAG_NO_ENTER_ACTION,
		// which is why the check is i >= 2.
		EditText[] editors = {new MQEditText(activity, true), new MQLinesEditText(activity, true),
				new MQEditText(activity, false), new MQLinesEditText(activity, false)};
		for (int i = 0; i < editors.length; i++) {
			editors[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			EditorInfo info = new EditorInfo();
			editors[i].onCreateInputConnection(info);
			assertEquals(i >= 2, (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0);
		}
	}
}
