/*
 * Runs once per process start. It sets up the image loader with default settings, fixes the dz
 * cache directory under the app's internal files, and requests the province list. The raw reply is
 * saved as a file named json in that directory. Failures and timeouts are ignored, so nothing is
 * saved for them.
 */
package com.telradex.cth.application;

import android.app.Application;

import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 程序入口：图片加载初始化，地址列表缓存
 */
public class cthAppliction extends Application {
	private static String METHOD = "getProvinces.do";
	private static String dzPath;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Set before getProvinces, so getdzPath() in the success callback is not null.
		dzPath = getFilesDir().getAbsolutePath() + "/dz";
		getProvinces();
	}

	/**
	 * 地址列表缓存目录，文件名为"json"
	 */
	public static String getdzPath() {
		return dzPath;
	}

	/**
	 * 启动时取一次地址列表并缓存
	 */
	private void getProvinces() {
		HttpUtils.getInstance().doPost(this, METHOD, new ArrayList<NameValuePair>(),
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						Tools.save(json.toString(), "json", getdzPath());
					}

					@Override
					public void onFailed(JSONObject json) {
					}

					@Override
					public void onTimeout() {
					}
				});
	}
}
