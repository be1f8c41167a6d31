/*
 * Stand-in for the CwPlatform SDK's result callback.
 */
package com.cw.platform.open;

public interface CwCallbackListener {
	void callback(int code);
}
