// Stand-in for the Umeng analytics SDK, which cannot be had here. Nothing is reported anywhere:
// the call is only logged.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
	public static void onProfileSignIn(String userId) {
		Log.d("MobclickAgent", "onProfileSignIn " + userId);
	}
}
