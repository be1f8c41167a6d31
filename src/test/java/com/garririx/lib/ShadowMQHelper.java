/*
 * Replaces MQHelper's native entry points under Robolectric, so tests can read what the Java side
 * sent to the game. Each implemented method appends a short tag and its argument to one shared
 * list, which AppTest clears before every test.
 */
package com.garririx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands for the native game: records each call that reaches it, in order. */
@Implements(MQHelper.class)
public class ShadowMQHelper {
	/**
	 * A synchronized list, so adding from one thread while another reads does not corrupt it.
	 * Tests read entries by position, in the order they arrived.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static int nativeIPlatformInit() {
		calls.add("init");
		// Besides recording the call, the init entry returns 0 to its caller.
		return 0;
	}

	@Implementation
	protected static void nativeScreenCaptureEnd(Boolean isSuc) {
		calls.add("capture " + isSuc);
	}

	@Implementation
	protected static void nativeLoginEnd(String json) {
		calls.add("login " + json);
	}

	@Implementation
	protected static void nativeLogoutEnd() {
		calls.add("logout");
	}

	@Implementation
	protected static void nativeExitGame() {
		calls.add("exit");
	}

	@Implementation
	protected static void nativeSetAndroidMACAccess(String mac) {
		calls.add("mac " + mac);
	}

	@Implementation
	protected static void nativeSetAndroidUUID(String uuid) {
		calls.add("uuid " + uuid);
	}

	@Implementation
	protected static void nativeSetExtStorage(String path) {
		calls.add("storage " + path);
	}

	@Implementation
	protected static void nativeSetConfig(String config) {
		calls.add("config " + config);
	}

	@Implementation
	protected static void nativeShareEnd(boolean ok) {
		calls.add("share " + ok);
	}
}
