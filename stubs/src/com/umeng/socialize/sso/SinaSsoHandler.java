// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// Sina Weibo sign-in handler; does nothing.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
