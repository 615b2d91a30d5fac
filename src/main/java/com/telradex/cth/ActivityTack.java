/*
 * Keeps one process-wide list of open activities so they can all be finished together. Activities
 * add themselves on create and remove themselves on destroy, and exit finishes every one still
 * listed.
 */
package com.telradex.cth;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的页面栈，退出程序时关闭全部页面
 */
public class ActivityTack {
	private static ActivityTack tack;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ActivityTack getInstance() {
		if (tack == null) {
			tack = new ActivityTack();
		}
		return tack;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有页面
	 */
	public void exit() {
		// Walks a copy, so removeActivity calls cannot change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
