/*
 * Stand-in for the Umeng social share SDK: the platforms shared to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE
}
