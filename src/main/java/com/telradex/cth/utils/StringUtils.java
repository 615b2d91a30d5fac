/*
 * Holds a null-or-empty string check and two lazily built image display options, one for avatars
 * and one for list images. Each option set shows its placeholder while loading, for empty URIs and
 * on failure. Both cache in memory and decode as RGB_565.
 */
package com.telradex.cth.utils;

import android.graphics.Bitmap;

import com.telradex.cth.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 字符串与图片显示参数
 */
public class StringUtils {
	private static DisplayImageOptions userPhotoOptions, listOptions;

	public static boolean isNotEmpty(String str) {
		// Null and "" both count as empty; a string of spaces does not.
		return str != null && str.length() != 0;
	}

	/**
	 * 头像显示参数
	 */
	public static DisplayImageOptions getUserPhotoOptions() {
		if (userPhotoOptions == null) {
			userPhotoOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ic_launcher)
					.showImageForEmptyUri(R.mipmap.ic_launcher)
					.showImageOnFail(R.mipmap.ic_launcher)
					.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return userPhotoOptions;
	}

	/**
	 * 列表图片显示参数
	 */
	public static DisplayImageOptions getListOptions() {
		if (listOptions == null) {
			listOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.need_item_iv)
					.showImageForEmptyUri(R.mipmap.need_item_iv)
					.showImageOnFail(R.mipmap.need_item_iv)
					.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return listOptions;
	}
}
