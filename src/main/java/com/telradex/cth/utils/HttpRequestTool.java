/*
 * Sends POST requests to the app server at the interface base URL plus a method name. The body is
 * either URL-encoded form fields or a PNG image. Both paths go through post, which returns the
 * reply decoded as UTF-8. A non-200 status, an empty body or any exception gives "error", so
 * callers compare against that string instead of catching.
 */
package com.telradex.cth.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求：表单POST与图片上传，没有应答时返回"error"
 */
public class HttpRequestTool {
	private static HttpRequestTool tool;

	public static synchronized HttpRequestTool getInstance() {
		if (tool == null) {
			tool = new HttpRequestTool();
		}
		return tool;
	}

	public String doHttpPostRequest(List<NameValuePair> paramsList, String methodName) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : paramsList) {
				// Puts '&' only between pairs: userId=5 and page=0 give userId=5&page=0. Names and
				// values are URL-encoded as UTF-8, and a null value is sent as empty.
				if (form.length() != 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			return post(methodName, form.toString().getBytes("UTF-8"),
					"application/x-www-form-urlencoded; charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	public String uploadImage(String methodName, Bitmap photodata) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		photodata.compress(Bitmap.CompressFormat.PNG, 100, out);
		return post(methodName, out.toByteArray(), "image/png");
	}

	private String post(String methodName, byte[] body, String contentType) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(PublicParam.appServerInterface + methodName).openConnection();
			conn.setConnectTimeout(PublicParam.timeoutNetworkOpen);
			conn.setReadTimeout(PublicParam.timeoutNetworkSocket);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			// The body is written and closed before the status is read; getResponseCode then
			// completes the request.
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "error";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			is.close();
			return result.size() == 0 ? "error" : result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			// Disconnect runs on every path, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
