// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// The platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, TENCENT
}
