/*
 * Runs server requests off the main thread and reports each outcome through an
 * HttpRequestCallBack. Each method hands the work to HttpRequestTool inside an AsyncTask, then
 * sorts the returned text on the main thread. The string error or unparsable JSON becomes
 * onTimeout, a code field of 001 becomes onSuccess, and any other code becomes onFailed. One
 * shared instance comes from getInstance.
 */
package com.telradex.cth.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	protected static HttpUtils hst = null;

	/**
	 * Lazily creates the single shared instance; it is synchronized so two threads calling at once
	 * cannot each create one.
	 */
	public static synchronized HttpUtils getInstance() {
		if(hst == null){
			hst = new HttpUtils();
		}
		return hst;
	}

	protected Dialog loadingDialog;

	protected Context context;

	/**
	 * doPost请求
	 * @param context
	 * @param methodName 接口方法名
	 * @param paramsList 参数list
	 * @param activityHttpListener HttpRequestCallBack
	 */
	public void doPost(Context context,final String methodName,final List<NameValuePair> paramsList,final HttpRequestCallBack activityHttpListener) {
		// Overwrites the context of any earlier call, since the one instance is shared by all
		// callers.
		this.context = context;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on a worker thread; the returned text is handed to onPostExecute on the
				// main thread.
				return HttpRequestTool.getInstance().doHttpPostRequest(paramsList, methodName);
			}

			@Override
			protected void onPostExecute(String jsonString) {
				try {
					if (jsonString.equals("error")) {
						if (activityHttpListener != null) {
							activityHttpListener.onTimeout();
						}
					} else {
						JSONObject mJsonObject = new JSONObject(jsonString);
						if (mJsonObject.getString("code").equals("001")) {
							if (activityHttpListener != null) {
								activityHttpListener.onSuccess(mJsonObject);
							}
						} else {
							if (activityHttpListener != null) {
								activityHttpListener.onFailed(mJsonObject);
							}
						}
					}
				} catch (JSONException e) {
					// An answer that is not JSON or has no code is treated like no answer.
					e.printStackTrace();
					if (activityHttpListener != null) {
						activityHttpListener.onTimeout();
					}
				} catch (Exception e) {
					// Any other exception, such as a null response making equals throw, is only
					// printed, and the listener is not called.
					e.printStackTrace();
				}

			}
		}.execute();
	}

	/**
	 * uploadImage
	 * @param context
	 * @param methodName 接口方法名
	 * @param photodata 照片数据
	 * @param activityHttpListener HttpRequestCallBack
	 */
	public void uploadImage(Context context, final String methodName, final Bitmap photodata, final HttpRequestCallBack activityHttpListener) {
		// Uses the same response handling as doPost, so a change to the code rules must be made in
		// both methods.
		this.context = context;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HttpRequestTool.getInstance().uploadImage(methodName, photodata);
			}

			@Override
			protected void onPostExecute(String jsonString) {
				try {
					if (jsonString.equals("error")) {
						if (activityHttpListener != null) {
							activityHttpListener.onTimeout();
						}
					} else {
						JSONObject mJsonObject = new JSONObject(jsonString);
						if (mJsonObject.getString("code").equals("001")) {
							if (activityHttpListener != null) {
								activityHttpListener.onSuccess(mJsonObject);
							}
						} else {
							if (activityHttpListener != null) {
								activityHttpListener.onFailed(mJsonObject);
							}
						}
					}
				} catch (JSONException e) {
					// An answer that is not JSON or has no code is treated like no answer.
					e.printStackTrace();
					if (activityHttpListener != null) {
						activityHttpListener.onTimeout();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	protected Runnable baseRunable;
}
