// Stand-in for the JPush push SDK (cn.jpush.android.api), which cannot be had here.
// The callback JPushInterface.setAlias answers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
