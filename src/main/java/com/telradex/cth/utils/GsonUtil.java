/*
 * Lazily creates one shared Gson; synchronized, so concurrent first calls get the same instance.
 */
package com.telradex.cth.utils;

import com.google.gson.Gson;

public class GsonUtil {
	private static Gson gson;

	public static synchronized Gson getInstance() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
