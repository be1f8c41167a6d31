/*
 * Stand-in for the Umeng social share SDK: the entity a post belongs to, named by its descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
