// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// The WeChat callback entry: WeChat never calls back here, so it only finishes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
