// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// An image to share; only holds the bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
	private final Bitmap bitmap;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
