/*
 * Builds the system crop Intent for a square photo and turns bitmaps into round images.
 */
package com.telradex.cth.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 图片裁剪与圆形头像
 */
public class BitmapUtil {

	/**
	 * 裁剪图片的Intent，裁剪结果以Bitmap放在返回的extra "data"中
	 */
	public static Intent startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 200 by 200 pixels, returned in the result Intent rather
		// than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 转成圆形图片
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Takes the centred square of the shorter side and masks it with a circle; SRC_IN keeps
		// source pixels only where the circle was drawn. For a 300 by 200 bitmap, size is 200,
		// left is 50 and top is 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
