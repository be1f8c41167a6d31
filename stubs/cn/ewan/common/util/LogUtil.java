/*
 * Stand-in for the ewan common library's LogUtil: logs through android.util.Log.
 */
package cn.ewan.common.util;

import android.util.Log;

public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
