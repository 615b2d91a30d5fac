/*
 * Exercises the Me tab and the screens it opens. Covered are login state and profile display, push
 * registration at start-up, a new photo from the camera or gallery through crop, name and
 * signature editing, feedback, about, logout, and the double back press that exits. Activities run
 * under Robolectric controllers, so a screen's return is replayed by cycling pause, stop, restart
 * and resume. Camera, gallery and crop results are injected with `ShadowActivity.receiveResult`,
 * and server state is read back through `profile` and the server's records.
 */
package com.telradex.cth;

import static com.telradex.cth.ForumTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telradex.cth.activity.AActivity;
import com.telradex.cth.activity.AboutUsActivity;
import com.telradex.cth.activity.EditeActivity;
import com.telradex.cth.activity.LoginActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.activity.RetroactionActivity;
import com.telradex.cth.activity.UserInfoActivity;
import com.telradex.cth.adapter.ForumAdapter;
import com.telradex.cth.utils.PublicParam;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ProfileTest extends AppTestCase {

	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// `setup` runs the activity up to resumed; `settle` then lets the requests it started
		// finish.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c;
	}

	/** The main screen, on the Me tab. */
	private static ActivityController<MainActivity> mainOnMe() {
		ActivityController<MainActivity> c = start(MainActivity.class, null);
		c.get().findViewById(R.id.me_btn).performClick();
		return c;
	}

	/** Another screen was on top and closed: the screen below starts and resumes again. */
	private static void comeBack(ActivityController<?> c) {
		// The order follows the lifecycle of a screen that was covered and then uncovered.
		c.pause().stop().restart().resume();
		settle();
	}

	private static Intent started(Class<?> type) {
		Intent intent = nextStarted();
		// Checks where the next started intent points, then hands it back for `open`.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The address the Me tab's photo is bound to. */
	private static String photoUri(Activity main) {
		// `ImageLoader` records which address is bound to each `ImageView`, so the test can check
		// the chosen photo without it loading.
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) main.findViewById(R.id.me_userPhoto));
	}

	@Test
	public void meTabShowsLoginUntilLoggedInThenPhotoNameAndSignature() throws Exception {
		// The account is made and updated through direct calls while the app is logged out, so the
		// tab shows only the login button at first.
		String id = profile("13800000601").getString("id");
		call("update.do", "id", id, "gxqm", "签名一", "photo", "p601.png");
		ActivityController<MainActivity> c = mainOnMe();
		MainActivity main = c.get();
		assertTrue(visible(main, R.id.me_login));
		assertTrue(!visible(main, R.id.me_user) && !visible(main, R.id.me_logout));

		main.findViewById(R.id.me_login).performClick();
		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		// The agreement link on the login screen opens `AActivity` with the agreement text.
		login.findViewById(R.id.login_mark).performClick();
		AActivity agreement = open(AActivity.class, started(AActivity.class));
		assertEquals(main.getString(R.string.agreement), agreement.titleTv.getText().toString());
		assertEquals(main.getString(R.string.agreement_text), shown(agreement, R.id.text_content));

		login("13800000601");
		comeBack(c);
		assertTrue(visible(main, R.id.me_user) && visible(main, R.id.me_logout));
		assertTrue(!visible(main, R.id.me_login));
		assertEquals("13800000601", shown(main, R.id.me_userName));
		assertEquals("签名一", shown(main, R.id.me_gxqm));
		// The bound key is the photo address followed by "_" and a suffix, hence `startsWith`.
		assertTrue(photoUri(main).startsWith(PublicParam.photoUrl + "p601.png_"));
	}

	@Test
	public void startUpWhenLoggedInSendsPushRegistrationId() {
		// After a logged-in start-up, the server holds the device's JPush registration id for the
		// account.
		String id = login("13800000602");
		mainOnMe();
		assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
				server.registrationIdOf(id));
	}

	@Test
	public void newPhotoIsCroppedRoundedUploadedSavedAndShownOnMeTab() throws Exception {
		login("13800000603");
		ActivityController<MainActivity> c = mainOnMe();
		c.get().findViewById(R.id.me_user).performClick();
		UserInfoActivity info = open(UserInfoActivity.class, started(UserInfoActivity.class));
		ShadowActivity shadow = shadowOf(info);

		// camera: the crop reads the file the camera was told to write
		((View) info.findViewById(R.id.info_userPhoto).getParent()).performClick();
		// The photo row is the image view's parent. For the camera path, `RESULT_OK` carries no
		// data, and the crop request must reuse the camera's `EXTRA_OUTPUT` address.
		pick(R.id.btn_take_photo);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		((View) info.findViewById(R.id.info_userPhoto).getParent()).performClick();
		pick(R.id.btn_take_photo);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNotEquals(crop.getAction(), shadow.getNextStartedActivityForResult().intent.getAction()); // nothing to crop

		// gallery, then crop, round and upload
		((View) info.findViewById(R.id.info_userPhoto).getParent()).performClick();
		// For the gallery path, the picked content address becomes the crop input. The crop result
		// carries a 20x30 bitmap under "data", and after `settle` the upload success toast shows.
		pick(R.id.btn_pick_photo);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)));
		settle();
		assertEquals(info.getString(R.string.need_mark_photook), toast());

		// Saving closes the screen. The server and shared preferences then hold the same photo
		// name, and the static `MainActivity.is_change_uf` is set until the Me tab comes back and
		// clears it.
		info.findViewById(R.id.titleBtRight).performClick();
		settle();
		assertEquals("修改成功", toast());
		assertTrue(info.isFinishing());
		String photo = profile("13800000603").getString("photo");
		assertTrue(photo.length() > 0);
		assertEquals(photo, RuntimeEnvironment.getApplication()
				.getSharedPreferences(PublicParam.FILE_NAME, 0).getString(PublicParam.PHOTO, ""));
		assertTrue(MainActivity.is_change_uf);

		ImageLoader.getInstance().pause(); // keeps the Me tab's new address bound while it loads
		try {
			comeBack(c);
			assertTrue(photoUri(c.get()).startsWith(PublicParam.photoUrl + photo + "_"));
			assertTrue(!MainActivity.is_change_uf);
		} finally {
			ImageLoader.getInstance().resume();
		}
	}

	private static void pick(int button) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
	}

	@Test
	public void nameAndSignatureAreSavedAndAnEmptyEntryClosesWithoutSaving() throws Exception {
		login("13800000604");
		// Opened directly with no intent, already logged in.
		ActivityController<UserInfoActivity> c = start(UserInfoActivity.class, null);
		UserInfoActivity info = c.get();

		((View) info.findViewById(R.id.info_userName).getParent()).performClick();
		// Each row opens the editor. Saving there, then resuming this screen, shows the new name
		// and signature, which the server also stores.
		edit(started(EditeActivity.class), "小明");
		((View) info.findViewById(R.id.info_gxqm).getParent()).performClick();
		edit(started(EditeActivity.class), "天天向上");
		comeBack(c);
		assertEquals("小明", shown(info, R.id.info_userName));
		assertEquals("天天向上", shown(info, R.id.info_gxqm));
		JSONObject profile = profile("13800000604");
		assertEquals("小明", profile.getString("userName"));
		assertEquals("天天向上", profile.getString("gxqm"));

		((View) info.findViewById(R.id.info_userName).getParent()).performClick();
		Intent intent = started(EditeActivity.class);
		// A whitespace-only entry still closes the editor, which shows the current name as its
		// hint, and the stored name is unchanged.
		assertEquals("小明", ((EditText) edit(intent, "  ").findViewById(R.id.str)).getHint().toString());
		assertEquals("小明", profile("13800000604").getString("userName"));
	}

	/** Types the text into the editor and taps save; returns the editor, which has closed. */
	private static EditeActivity edit(Intent intent, String text) {
		EditeActivity edit = open(EditeActivity.class, intent);
		((EditText) edit.findViewById(R.id.str)).setText(text);
		edit.titleBtRight.performClick();
		settle();
		// The toast text is the assertion message, so a refusal shows up in the failure report.
		assertTrue(toast(), edit.isFinishing());
		return edit;
	}

	@Test
	public void feedbackReachesServerAndEmptyTextIsRefused() {
		MainActivity main = mainOnMe().get();
		// Before login, feedback only shows a toast and opens nothing.
		main.goRetroaction(null);
		assertEquals("请先登录", toast());

		String id = login("13800000605");
		main.goRetroaction(null);
		RetroactionActivity ret = open(RetroactionActivity.class, started(RetroactionActivity.class));
		EditText text = (EditText) ret.findViewById(R.id.retroaction_et);
		// Whitespace-only feedback is refused and the screen stays open.
		text.setText("   ");
		ret.setDate(null);
		assertEquals("建议不能为空", toast());
		assertTrue(!ret.isFinishing());

		text.setText("希望增加夜间模式");
		ret.setDate(null);
		settle();
		assertEquals("成功", toast());
		assertTrue(ret.isFinishing());
		// Each recorded feedback entry is the user id at index 0 and the text at index 1.
		assertEquals(1, server.feedback().size());
		assertEquals(id, server.feedback().get(0)[0]);
		assertEquals("希望增加夜间模式", server.feedback().get(0)[1]);
	}

	@Test
	public void aboutShowsTitleAndText() {
		mainOnMe().get().goAbout(null);
		AboutUsActivity about = open(AboutUsActivity.class, started(AboutUsActivity.class));
		assertEquals(about.getString(R.string.about_us), about.titleTv.getText().toString());
		assertEquals(about.getString(R.string.about_text), shown(about, R.id.text_content));
	}

	@Test
	public void logoutClearsProfileTellsServerAndShowsLoggedOutState() throws Exception {
		String id = login("13800000606");
		String forumId = call("setForum.do", "userId", id, "forum_photos", "", "content", "帖子")
				.getJSONObject("result").getString("forumId");
		// One collected post, so the logged-out forum list can be checked to show it with state
		// "0".
		call("setCollect.do", "state", "1", "forumId", forumId, "userId", id);
		MainActivity main = mainOnMe().get();

		main.findViewById(R.id.me_logout).performClick();
		settle();
		assertEquals("", MainActivity.id);
		assertEquals("", RuntimeEnvironment.getApplication()
				.getSharedPreferences(PublicParam.FILE_NAME, 0).getString(PublicParam.USERID, "x"));
		// Logout sends the fixed registration id asserted here in place of the device's, and moves
		// the pager back to home.
		assertEquals("aaaaaaaaaa", server.registrationIdOf(id));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.mviewpager)).getCurrentItem());

		main.findViewById(R.id.me_btn).performClick();
		assertTrue(visible(main, R.id.me_login) && !visible(main, R.id.me_user));
		main.findViewById(R.id.forum_btn).performClick();
		settle();
		ForumAdapter forums = (ForumAdapter) ((ListView) main.findViewById(R.id.content_view)).getAdapter();
		assertEquals(1, forums.getCount());
		assertEquals("0", forums.getItem(0).getCollect());
	}

	@Test
	public void backTwiceGoesHomeAndFinishesEveryScreen() {
		MainActivity main = start(MainActivity.class, null).get();
		main.goAbout(null);
		AboutUsActivity about = open(AboutUsActivity.class, started(AboutUsActivity.class));

		// The first back press only shows a toast. The second starts the home screen and finishes
		// both screens open here.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertTrue(!main.isFinishing() && !about.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = nextStarted();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing() && about.isFinishing());
	}
}
