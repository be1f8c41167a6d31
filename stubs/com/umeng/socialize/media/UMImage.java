/*
 * Stand-in for the Umeng social share SDK: an image to post, from a bitmap or a path.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public final Bitmap bitmap;
	public final String path;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.path = null;
	}

	public UMImage(Context context, String path) {
		this.bitmap = null;
		this.path = path;
	}
}
