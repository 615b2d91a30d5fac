// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// Keeps the text and the media set (share content per platform); postShare only logs what
// would be shared and answers the listener with result code 200 (success).
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	/** Result of a share; eCode 200 means success. */
	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform, int eCode);
	}

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMediaObject shareMedia;
	private final Map<SHARE_MEDIA, BaseShareContent> platformContent = new HashMap<SHARE_MEDIA, BaseShareContent>();

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** Share content for one platform is kept for that platform; other media is the default. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			platformContent.put(content.getTargetPlatform(), content);
		} else {
			shareMedia = media;
		}
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		BaseShareContent content = platformContent.get(platform);
		String text = content != null && content.getShareContent() != null ? content.getShareContent() : shareContent;
		Log.i("UMSocialService", descriptor + " share to " + platform + ": " + text
				+ (content != null ? " " + content.getTargetUrl() : ""));
		if (listener != null) {
			listener.onComplete(platform, 200);
		}
	}
}
