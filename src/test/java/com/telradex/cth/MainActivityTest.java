/*
 * Checks that the launcher intent resolves to `MainActivity` under the app's own application
 * class. The three bottom buttons move the `ViewPager` to pages 0, 1 and 2 and change the title
 * bar to match: the app name on home, the forum title with a visible send button on the forum
 * page, and the whole title layout hidden on the Me page.
 */
package com.telradex.cth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.application.cthAppliction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launcherStartsOnHomeAndTabsSwitchPageAndTitle() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof cthAppliction);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telradex.cth");
		// Resolving through the package manager checks the manifest's launcher entry, not just the
		// class.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = open(MainActivity.class, launch);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mviewpager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(main.getString(R.string.app_name), main.titleTv.getText().toString());

		main.findViewById(R.id.forum_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(main.getString(R.string.main_forum), main.titleTv.getText().toString());
		assertEquals(View.VISIBLE, main.titleBtRight.getVisibility());
		assertEquals(main.getString(R.string.send), main.titleBtRight.getText().toString());

		main.findViewById(R.id.me_btn).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.title_layout).getVisibility());

		// Going back home restores the app-name title after the Me page hid the bar.
		main.findViewById(R.id.home_btn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(main.getString(R.string.app_name), main.titleTv.getText().toString());
	}
}
