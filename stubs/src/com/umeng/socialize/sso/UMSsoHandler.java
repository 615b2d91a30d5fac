// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// Base of the sign-in handlers: keeps its link and whether it was added; nothing signs in.
package com.umeng.socialize.sso;

public class UMSsoHandler {
	private String targetUrl;
	private boolean added;

	public void addToSocialSDK() {
		added = true;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
