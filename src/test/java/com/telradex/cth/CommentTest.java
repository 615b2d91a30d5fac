/*
 * Robolectric tests of the post page, CommentActivity, against the loopback back end started by
 * AppTestCase. Each test seeds users, posts and comments through call and the ForumTest helpers.
 * It then drives the page's views or the app's broadcast receivers, and checks both what the list
 * shows and what the server stored. Row 0 of the page's list is the post itself; comments follow
 * from row 1.
 */
package com.telradex.cth;

import static com.telradex.cth.ForumTest.icons;
import static com.telradex.cth.ForumTest.post;
import static com.telradex.cth.ForumTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telradex.cth.activity.CommentActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.view.CustomShareBoard;
import com.telradex.cth.view.PullToRefreshLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CommentTest extends AppTestCase {

	/**
	 * Opens the page through its implicit action; open settles, so the post and its comments are
	 * already loaded.
	 */
	private static CommentActivity page(String forumId) {
		return open(CommentActivity.class, new Intent("com.telradex.cth.comment")
				.putExtra("forumId", forumId).putExtra("aa", "11"));
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading laid-out children, so any
	 * position can be checked.
	 */
	private static View row(CommentActivity page, int position) {
		ListView list = (ListView) page.findViewById(R.id.content_view);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the server's comment list directly, bypassing the page.
	 */
	private static JSONArray comments(String forumId) throws Exception {
		return call("getComment.do", "forumId", forumId, "userId", "").getJSONObject("result").getJSONArray("List");
	}

	@Test
	public void rowOpensPostPageWhereCommentAndReplyAreSent() throws Exception {
		String b = user("13900000022");
		String a = login("13900000021");
		String f = post(a, "主帖");
		// Seeds a comment from the second user, so the page opens with one comment under the post.
		call("setComment.do", "forumId", f, "userId", b, "userName", "乙", "content", "B说");
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.forum_btn).performClick();
		settle();
		ListView forums = (ListView) main.findViewById(R.id.content_view);
		// Opening the first forum row must start an intent that resolves to CommentActivity.
		forums.getAdapter().getView(0, null, forums).findViewById(R.id.forum_ll).performClick();
		Intent intent = nextStarted();
		assertEquals(CommentActivity.class.getName(),
				main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		CommentActivity page = open(CommentActivity.class, intent);
		assertEquals("主帖", text(row(page, 0), R.id.forum_item_content));
		assertEquals("B说", text(row(page, 1), R.id.comment_item_content));

		EditText box = (EditText) page.findViewById(R.id.et_post_comment);
		((View) box.getParent()).performClick();
		box.setText("我说");
		page.send(null);
		settle();
		assertEquals("成功了", toast());
		// The new comment takes row 1, above B's, because comments show newest first.
		assertEquals("我说", text(row(page, 1), R.id.comment_item_content));

		// B's comment is now row 2; its reply button turns the next send into a reply addressed to
		// B's phone.
		row(page, 2).findViewById(R.id.comment_item_onitem).performClick();
		assertEquals("回复13900000022", box.getHint().toString());
		box.setText("回你");
		page.send(null);
		settle();
		assertEquals("回复@13900000022:", text(row(page, 1), R.id.comment_item_toUserName));
		assertEquals("回你", text(row(page, 1), R.id.comment_item_content));
		assertEquals("13900000022", comments(f).getJSONObject(2).getString("toUserName"));
	}

	/** Like flips 2, collect flips 1: from the state a refresh brings, eight steps pass every state; icons follow the server. */
	@Test
	public void headerLikeCollectFollowPackedStateReportAndShare() throws Exception {
		String a = login("13900000023");
		String f = post(a, "帖");
		CommentActivity page = page(f);
		View header = row(page, 0);
		// Collect state 2 is stored before the refresh, so the header starts at 2. Then L takes it
		// to 0, C to 1, L to 3, and so on, matching states digit by digit.
		call("setCollect.do", "state", "2", "forumId", f, "userId", a);
		((PullToRefreshLayout) page.findViewById(R.id.refresh_view)).autoRefresh();
		settle();
		String steps = "LCLCCLCL";
		String states = "01323102";
		for (int i = 0; i < 8; i++) {
			header.findViewById(steps.charAt(i) == 'L' ? R.id.DZBt : R.id.collectBt).performClick();
			settle();
			// s >= 2 and odd s are the two flags passed to icons: 3 sets both and 0 neither.
			int s = states.charAt(i) - '0';
			icons(header, s >= 2, s % 2 == 1);
			assertEquals(String.valueOf(s), call("getComment.do", "forumId", f, "userId", a)
					.getJSONObject("result").getJSONObject("Forum").getString("collect"));
		}
		header.findViewById(R.id.jb_btn).performClick();
		assertEquals("举报成功，我们会尽快处理！", toast());
		// shareStatus is empty after freshState, so sharing only shows a toast; set to "1", it
		// opens a CustomShareBoard.
		header.findViewById(R.id.shareBt).performClick();
		assertEquals("分享功能 马上就来", toast());
		PublicParam.shareStatus = "1";
		header.findViewById(R.id.shareBt).performClick();
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board instanceof CustomShareBoard && board.isShowing());
	}

	@Test
	public void commentsShowNewestFirstWithReplyOnlyOnOthers() throws Exception {
		String b = user("13900000025");
		String a = login("13900000024");
		String f = call("setForum.do", "userId", a, "forum_photos", "a.png,b.png,c.png,d.png", "content", "帖")
				.getJSONObject("result").getString("forumId");
		// Comments are stored oldest first, "一" to "三": by the poster, then the other user, then
		// the poster again.
		for (String[] c : new String[][] {{a, "一"}, {b, "二"}, {a, "三"}}) {
			call("setComment.do", "forumId", f, "userId", c[0], "userName", "x", "content", c[1]);
		}
		CommentActivity page = page(f);
		String[] shown = {"三", "二", "一"};
		// Only the comment by the other user, not those by the logged-in poster, shows a reply
		// button.
		int[] reply = {View.GONE, View.VISIBLE, View.GONE};
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i], text(row(page, i + 1), R.id.comment_item_content));
			assertEquals(reply[i], row(page, i + 1).findViewById(R.id.comment_item_onitem).getVisibility());
		}
	}

	@Test
	public void pushMessageNotificationOpensThePostsComments() throws Exception {
		String f = post(user("13900000026"), "推送帖");
		call("setComment.do", "forumId", f, "userId", user("13900000027"), "userName", "x", "content", "新评论");
		Application app = RuntimeEnvironment.getApplication();
		// The post id travels in EXTRA_CONTENT_TYPE; after both messages, notification 1 must
		// point at f, the later of the two.
		for (String id : new String[] {post(user("13900000029"), "旧帖"), f}) { // an earlier message, then this one
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
					.putExtra(JPushInterface.EXTRA_TITLE, "标题").putExtra(JPushInterface.EXTRA_MESSAGE, "有新评论")
					.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, id));
			settle();
		}
		Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals(f, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("forumId"));
		assertEquals("标题", shadowOf(n).getContentTitle());
		assertEquals("有新评论", shadowOf(n).getContentText());
		CommentActivity page = open(CommentActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("推送帖", text(row(page, 0), R.id.forum_item_content));
		assertEquals("新评论", text(row(page, 1), R.id.comment_item_content));
	}

	@Test
	public void connectivityChangeSetsPushAliasToUserIdOnce() throws Exception {
		String id = login("13900000028");
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences push = app.getSharedPreferences("jpush", 0);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		// The first connectivity broadcast after login stores the user id as the push alias.
		assertEquals(id, push.getString("alias", null));
		push.edit().remove("alias").commit();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		// After removal, a second broadcast leaves the alias unset, so it is set only once.
		assertNull(push.getString("alias", null));
	}
}
