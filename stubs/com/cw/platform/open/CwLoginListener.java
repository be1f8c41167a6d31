/*
 * Stand-in for the CwPlatform SDK's login callback.
 */
package com.cw.platform.open;

public interface CwLoginListener {
	void callback(CwLogin result);
}
