/*
 * Stand-in for the CwPlatform SDK's login result: the account's open id and session token.
 */
package com.cw.platform.open;

public class CwLogin {
	private final String openId;
	private final String token;

	CwLogin(String openId, String token) {
		this.openId = openId;
		this.token = token;
	}

	public String getOpenId() {
		return openId;
	}

	public String getToken() {
		return token;
	}
}
