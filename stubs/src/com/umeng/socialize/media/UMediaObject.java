// Stand-in for the Umeng share SDK, which cannot be had here (sharing hands content to
// WeChat/QQ apps that cannot run here).
// Anything that can be given to setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
