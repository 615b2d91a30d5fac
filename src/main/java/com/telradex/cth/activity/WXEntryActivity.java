/*
 * Receives WeChat callbacks through the Umeng WXCallbackActivity base class.
 */
package com.telradex.cth.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
