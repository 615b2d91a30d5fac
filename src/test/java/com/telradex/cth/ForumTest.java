/*
 * Drives the forum tab, its row buttons, the post editor and the collections screen from start to
 * finish. Accounts and posts are seeded with direct `call` requests, then each test checks what
 * the list rows show and what the server returns afterwards. `row` builds a fresh view for every
 * check, so it always shows the adapter's current items. `icons` compares button backgrounds with
 * the filled and empty like and collect icons. A post's `collect` field holds both flags as one
 * number from 0 to 3.
 */
package com.telradex.cth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telradex.cth.activity.CollectActivity;
import com.telradex.cth.activity.DeployForumActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.adapter.CollectAdapter;
import com.telradex.cth.adapter.ForumAdapter;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.view.CustomShareBoard;
import com.telradex.cth.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppTestCase {

	/** Logs a phone in on the server, with the code it sent; returns the account. */
	static JSONObject profile(String phone) throws Exception {
		// Asks for a code first, so that `server.codeFor` has one to hand back for the
		// verification call that follows.
		call("getCode.do", "phone", phone);
		return call("vfPhone.do", "userphone", phone, "code", server.codeFor(phone)).getJSONObject("result");
	}

	/**
	 * Only the account id from the login result; the app itself stays logged out.
	 */
	static String user(String phone) throws Exception {
		return profile(phone).getString("id");
	}

	/**
	 * Posts text with an empty photo list and returns the new post's `forumId` from the result.
	 */
	static String post(String userId, String text) throws Exception {
		return call("setForum.do", "userId", userId, "forum_photos", "", "content", text)
				.getJSONObject("result").getString("forumId");
	}

	/**
	 * The endpoint name is passed in, so the same helper reads `getForum.do` or `queryCollect.do`;
	 * page "0" is the first page.
	 */
	static JSONArray posts(String method, String userId) throws Exception {
		return call(method, "userId", userId, "page", "0").getJSONObject("result").getJSONArray("list");
	}

	/** Whether the button shows the given icon. */
	static boolean shows(View button, int icon) {
		// Compares constant states because each `getDrawable` call returns a new `Drawable`
		// object, while drawables from the same resource share one constant state.
		return button.getBackground().getConstantState()
				.equals(button.getContext().getDrawable(icon).getConstantState());
	}

	static void icons(View row, boolean liked, boolean collected) {
		// `liked` picks the filled or empty like icon and `collected` picks the filled or empty
		// collect icon; both must match.
		assertTrue(shows(row.findViewById(R.id.DZBt), liked ? R.mipmap.forum_item_dz : R.mipmap.forum_item_nodz));
		assertTrue(shows(row.findViewById(R.id.collectBt), collected ? R.mipmap.forum_item_sc : R.mipmap.forum_item_nosc));
	}

	private static View row(ListView list, int position) {
		// Passing no `convertView` makes the adapter bind the item as it is now, so a view built
		// before a click does not show the click.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.forum_item_content)).getText().toString();
	}

	private static MainActivity forumTab(ActivityController<MainActivity> controller) {
		// `setup` runs the activity up to resumed, `settle` lets start-up work finish, and the
		// second `settle` lets the forum page load after the tab switch.
		MainActivity main = controller.setup().get();
		settle();
		main.findViewById(R.id.forum_btn).performClick();
		settle();
		return main;
	}

	@Test
	public void forumTabListsPagesRefreshesAndReloadsForLoginAndLogout() throws Exception {
		// Eleven posts are one more than the first page of ten, so the second page holds only the
		// oldest post; the list is newest first, so row 0 is 帖子10.
		String a = user("13900000011");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 11; i++) {
			ids.add(post(a, "帖子" + i));
		}
		// Sets both flags (state 3) on 帖子10 for this account while the app is logged out; the
		// logged-out list still shows both icons empty on that row.
		call("setCollect.do", "state", "3", "forumId", ids.get(10), "userId", a);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = forumTab(controller);
		ListView list = (ListView) main.findViewById(R.id.content_view);
		assertEquals(10, list.getCount());
		assertEquals("帖子10", text(row(list, 0)));
		icons(row(list, 0), false, false);
		for (int id : new int[] {R.id.DZBt, R.id.collectBt, R.id.jb_btn, R.id.shareBt}) {
			// Reset before each click, so that `toast()` reads the message from this button alone.
			ShadowToast.reset();
			row(list, 0).findViewById(id).performClick();
			assertEquals("请先登录", toast());
		}

		whileRefused(() -> NeedsTest.pullUp(list));
		// Pulling up at the end of the list adds the second page: one more row, with the oldest
		// post 帖子0 at position 10.
		NeedsTest.pullUp(list);
		assertEquals(11, list.getCount());
		assertEquals("帖子0", text(row(list, 10)));

		// After a new post, a pull-down refresh reloads page one only: the count drops back to 10,
		// 新帖 is on top and 帖子10 moves to row 1.
		post(a, "新帖");
		((PullToRefreshLayout) main.findViewById(R.id.refresh_view)).autoRefresh();
		settle();
		assertEquals(10, list.getCount());
		assertEquals("新帖", text(row(list, 0)));

		// Logs in while the activity is stopped, then restarts it; row 1 (帖子10, state 3) must then
		// show both icons set.
		controller.pause().stop();
		login("13900000011");
		controller.restart().resume();
		settle();
		icons(row(list, 1), true, true);

		// Logging out from the Me tab and coming back to the forum tab leaves that same row with
		// both icons empty again.
		main.findViewById(R.id.me_btn).performClick();
		main.findViewById(R.id.me_logout).performClick();
		main.findViewById(R.id.forum_btn).performClick();
		settle();
		icons(row(list, 1), false, false);
	}

	@Test
	public void rowLikeAndCollectChangeAtOnceAndReachServerReportAndShare() throws Exception {
		String id = login("13900000012");
		post(id, "一帖");
		MainActivity main = forumTab(Robolectric.buildActivity(MainActivity.class));
		ListView list = (ListView) main.findViewById(R.id.content_view);
		// The icon changes at once, before `settle`; only after `settle` does the server hold "2"
		// (liked). Collecting next adds flag 1, giving "3".
		row(list, 0).findViewById(R.id.DZBt).performClick();
		icons(row(list, 0), true, false);
		settle();
		assertEquals("2", posts("getForum.do", id).getJSONObject(0).getString("collect"));
		row(list, 0).findViewById(R.id.collectBt).performClick();
		icons(row(list, 0), true, true);
		settle();
		assertEquals("3", posts("getForum.do", id).getJSONObject(0).getString("collect"));

		// Report only shows a toast. Share shows a placeholder toast until
		// `PublicParam.shareStatus` is "1", and then opens the share popup.
		row(list, 0).findViewById(R.id.jb_btn).performClick();
		assertEquals("举报成功 我们会尽快处理", toast());
		row(list, 0).findViewById(R.id.shareBt).performClick();
		assertEquals("分享功能 马上就来", toast());
		PublicParam.shareStatus = "1";
		row(list, 0).findViewById(R.id.shareBt).performClick();
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board instanceof CustomShareBoard && board.isShowing());
		// Tapping one target in the share board ends in the success toast.
		board.getContentView().findViewById(R.id.share_wx).performClick();
		assertEquals("分享成功", toast());
	}

	@Test
	public void titleButtonPostsTextAndPhotosThatThenShowInList() throws Exception {
		String id = login("13900000013");
		MainActivity main = forumTab(Robolectric.buildActivity(MainActivity.class));
		// The title button starts the editor; an empty text is refused with a toast before any
		// photo is added.
		main.titleBtRight.performClick();
		DeployForumActivity deploy = open(DeployForumActivity.class, nextStarted());
		deploy.titleBtRight.performClick();
		settle();
		assertEquals("内容不能为空", toast());
		((EditText) deploy.findViewById(R.id.forum_et)).setText("我的新帖");
		// Slot 1 gets a photo from the gallery and slot 2 from the camera.
		addPhoto(deploy, R.id.forum_bt1, R.id.btn_pick_photo);
		choosePhoto(deploy, R.id.forum_bt2, R.id.btn_take_photo);
		deploy.findViewById(R.id.forum_bt1).performClick(); // slot 1's menu, left unused
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		settle();
		// Once two slots hold photos, the third slot is visible.
		assertEquals(View.VISIBLE, deploy.findViewById(R.id.forum_bt3).getVisibility());
		deploy.titleBtRight.performClick();
		settle();
		assertEquals("发布成功", toast());
		assertTrue(deploy.isFinishing());

		((PullToRefreshLayout) main.findViewById(R.id.refresh_view)).autoRefresh();
		settle();
		ListView list = (ListView) main.findViewById(R.id.content_view);
		assertEquals("我的新帖", text(row(list, 0)));
		// The stored post lists its photo names joined by commas: two slots filled, so two names.
		String[] photos = posts("getForum.do", id).getJSONObject(0).getString("forum_photos").split(",");
		assertEquals(2, photos.length);
	}

	/** Slot → popup → camera or gallery → crop → upload. */
	private static void addPhoto(Activity deploy, int slot, int source) {
		choosePhoto(deploy, slot, source);
		settle();
		// The slot's button label must be empty once the photo step has settled.
		assertEquals("", ((Button) deploy.findViewById(slot)).getText().toString());
	}

	@Test
	public void myCollectionsListCollectedPostsAndUncollectingRemovesRow() throws Exception {
		String id = login("13900000014");
		// Three posts, of which two are collected (states 1 and 3), so the collections list has
		// two rows with 收藏三 first.
		String first = post(id, "收藏一");
		post(id, "没收藏");
		String third = post(id, "收藏三");
		call("setCollect.do", "state", "1", "forumId", first, "userId", id);
		call("setCollect.do", "state", "3", "forumId", third, "userId", id);
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.me_btn).performClick();
		main.goCollect(null);
		CollectActivity collect = open(CollectActivity.class, nextStarted());
		ListView list = (ListView) collect.findViewById(R.id.content_view);
		assertEquals(2, list.getCount());
		assertEquals("收藏三", text(row(list, 0)));
		// Uncollecting row 0 removes it from the list at once, before `settle`; afterwards the
		// server keeps only the first post.
		row(list, 0).findViewById(R.id.collectBt).performClick();
		assertEquals(1, list.getCount());
		settle();
		JSONArray left = posts("queryCollect.do", id);
		assertEquals(1, left.length());
		assertEquals(first, left.getJSONObject(0).getString("forumId"));
	}

	/** 0 none, 1 collected, 2 liked, 3 both: like flips 2, collect flips 1, in both adapters. */
	@Test
	public void likeAndCollectFlipOneFlagOfTheStateInBothAdapters() throws Exception {
		String id = login("13900000015");
		String f = post(id, "帖");
		MainActivity main = open(MainActivity.class);
		// Like flips the 2 bit and collect flips the 1 bit. For example state 1 becomes 3 on like
		// and 0 on collect, so `likes` is s XOR 2 and `collects` is s XOR 1.
		String[] likes = {"2", "3", "0", "1"};
		String[] collects = {"1", "0", "3", "2"};
		for (int s = 0; s < 4; s++) {
			// Fresh adapters each round, holding two copies of the same post, so a click on row 0
			// leaves row 1 at the starting state `s`.
			ForumAdapter forums = new ForumAdapter(main, main.getLayoutInflater(), null);
			forums.setData(forums(f, s), true);
			ListView list = new ListView(main);
			list.setAdapter(forums);
			// `s >= 2` means the like flag is set; an odd `s` means the collect flag is set.
			icons(row(list, 0), s >= 2, s % 2 == 1);
			row(list, 0).findViewById(R.id.DZBt).performClick();
			assertEquals(likes[s], forums.getItem(0).getCollect());
			row(list, 1).findViewById(R.id.collectBt).performClick();
			assertEquals(collects[s], forums.getItem(1).getCollect());
			settle();

			CollectAdapter collected = new CollectAdapter(main, main.getLayoutInflater(), null);
			collected.setData(forums(f, s), true);
			list.setAdapter(collected);
			icons(row(list, 1), s >= 2, s % 2 == 1);
			// In `CollectAdapter`, uncollecting removes the row. For odd `s` the row goes and one
			// item is left; for even `s` it gains the collect flag and both rows stay.
			row(list, 1).findViewById(R.id.collectBt).performClick();
			assertEquals(s % 2 == 1 ? 1 : 2, collected.getCount());
			if (s % 2 == 0) {
				assertEquals(collects[s], collected.getItem(1).getCollect());
			}
			// Row 0 still holds state `s` either way, so like gives `likes[s]` here as it did in
			// `ForumAdapter`.
			row(list, 0).findViewById(R.id.DZBt).performClick();
			assertEquals(likes[s], collected.getItem(0).getCollect());
			settle();
		}
	}

	private static List<Forum> forums(String forumId, int state) {
		// Two Gson-parsed posts with the same id and the given state.
		List<Forum> list = new ArrayList<Forum>();
		for (int i = 0; i < 2; i++) {
			list.add(GsonUtil.getInstance().fromJson(
					"{\"forumId\":\"" + forumId + "\",\"content\":\"x\",\"collect\":\"" + state + "\"}", Forum.class));
		}
		return list;
	}
}
