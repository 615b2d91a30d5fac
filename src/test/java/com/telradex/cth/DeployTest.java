/*
 * Robolectric tests of posting from the app: needs through DeployNeedActivity, activities through
 * DeployActivityActivity, and the user's own posts in MyDeployActivity. They check that posting
 * requires login and that each form validates its fields in a fixed order, with messages worded
 * for the chosen type. They also check that photo uploads fail and retry cleanly. Finally, they
 * check that results land on the server and in the list screens, even when the user switches tabs
 * while a request is still out.
 */
package com.telradex.cth;

import static com.telradex.cth.NeedsTest.cache;
import static com.telradex.cth.NeedsTest.choose;
import static com.telradex.cth.NeedsTest.text;
import static com.telradex.cth.NeedsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telradex.cth.activity.DeployActivityActivity;
import com.telradex.cth.activity.DeployNeedActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.activity.MyDeployActivity;
import com.telradex.cth.activity.NeedXqActivity;
import com.telradex.cth.activity.NeedsActivity;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.entity.Need;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.view.PullToRefreshLayout;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeployTest extends AppTestCase {

	/** Fills a photo slot and waits for saveImgA.do. */
	private static void photo(DeployNeedActivity form, int slot, int source) {
		// choosePhoto leaves the upload running; settle waits for it and for its result on the
		// main looper.
		choosePhoto(form, slot, source);
		settle();
	}

	/** Sets each field (id, text) of the form. */
	private static void fill(Activity form, Object... fields) {
		// fields alternates a view id and the text for that view, so its length must be even.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
	}

	/** Sends the form and expects each message in turn, filling the field it names before the next send. */
	private static void checks(Activity form, Runnable send, Object... fieldsAndMessages) {
		// Example: for (R.id.title, "项目名称不能为空", R.id.ratio, ...), the first send must toast the
		// title message; title then gets "1", so the next send stops at the ratio.
		for (int i = 0; i < fieldsAndMessages.length; i += 2) {
			send.run();
			assertEquals(fieldsAndMessages[i + 1], toast());
			fill(form, fieldsAndMessages[i], "1");
		}
	}

	/**
	 * Returns the list array under result in a server reply.
	 */
	private static JSONArray list(String method, String... params) throws Exception {
		return call(method, params).getJSONObject("result").getJSONArray("list");
	}

	@Test
	public void postNeedWithThreePhotosThenItShowsUnderItsCategory() throws Exception {
		MainActivity main = open(MainActivity.class);
		// Before login, the shortcut only shows a toast and starts no screen.
		main.goNeed(null);
		assertEquals("请先登录", toast());
		assertNull(nextStarted());
		login("13700000001");
		cache(true);
		main.goNeed(null);
		DeployNeedActivity form = open(DeployNeedActivity.class, nextStarted());
		form.findViewById(R.id.need_zr).performClick();
		choose(form.titleBtRight, 2, 2);
		// The chosen province and city show on the button, joined by a dash.
		assertEquals("广东省-深圳市", form.titleBtRight.getText().toString());
		photo(form, R.id.need_photo1, R.id.btn_take_photo);
		// Finishing the upload for slot 1 reveals slot 2.
		assertEquals(View.VISIBLE, form.findViewById(R.id.need_photo2).getVisibility());
		choosePhoto(form, R.id.need_photo2, R.id.btn_pick_photo);
		// Slot 2's upload is still running while slot 1's menu opens and is dismissed unused;
		// after settling, slot 2 shows no error text.
		form.findViewById(R.id.need_photo1).performClick(); // slot 1's menu, left unused
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		settle();
		assertEquals("", text(form, R.id.need_photo2));
		fill(form, R.id.title, "前端工程师", R.id.industry, "3", R.id.describe, "熟悉安卓",
				R.id.contact, "王", R.id.contactPhone, "13700000009");
		whileRefused(() -> {
			photo(form, R.id.need_photo3, R.id.btn_take_photo);
			// While requests are refused, the failed upload shows 上传失败 and the slot stays
			// clickable, so the same slot can be retried below.
			assertEquals("上传失败", text(form, R.id.need_photo3));
			assertTrue(form.findViewById(R.id.need_photo3).isClickable());
			form.deployNeed(null);
			settle();
			// The error toast names the unknown method path.
			assertEquals("未知接口：x/setNeed.do", toast());
		});
		photo(form, R.id.need_photo3, R.id.btn_take_photo);
		form.deployNeed(null);
		settle();
		assertEquals("成功了", toast());
		assertTrue(form.isFinishing());
		// On the server, the posted need is the only one in its list.
		assertEquals(1, list("getList.do", "type", "5", "city_Id", "302", "page", "0").length());

		main.homeZr(null);
		ListView rows = (ListView) open(NeedsActivity.class, nextStarted()).findViewById(R.id.content_view);
		Need need = (Need) rows.getItemAtPosition(0);
		assertEquals("前端工程师", need.getTitle());
		String[] photos = need.getPhoto().split(",");
		assertEquals(3, photos.length);
		HttpURLConnection image = (HttpURLConnection) new URL(PublicParam.photoUrl + photos[2]).openConnection();
		// The third uploaded photo can be fetched from photoUrl.
		assertEquals(200, image.getResponseCode());
	}

	@Test
	public void needFormChecksInOrderWithTheLabelsOfItsType() throws Exception {
		login("13700000002");
		cache(true);
		final DeployNeedActivity form = open(DeployNeedActivity.class);
		Runnable send = new Runnable() {
			public void run() {
				form.deployNeed(null);
			}
		};
		// The city is checked before any text field.
		send.run();
		assertEquals("请选择城市", toast());
		choose(form.titleBtRight, 0, 0);
		checks(form, send, R.id.title, "项目名称不能为空", R.id.ratio, "出让比例不能为空", R.id.money, "融资金额不能为空",
				R.id.industry, "所属行业不能为空", R.id.describe, "描述不能为空", R.id.contact, "联系人不能为空",
				R.id.contactPhone, "联系电话不能为空");
		// Every field now holds "1", which fails the phone format check.
		send.run();
		assertEquals("手机格式错误", toast());

		form.onZr(null);
		// Switching type hides two rows, and the messages restart from the title with that type's
		// labels.
		assertEquals(View.GONE, form.findViewById(R.id.deploy_rl2).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.deploy_rl3).getVisibility());
		checks(form, send, R.id.title, "职位不能为空", R.id.industry, "人数不能为空", R.id.describe, "描述不能为空");
		form.onZcd(null);
		checks(form, send, R.id.title, "孵化器不能为空", R.id.industry, "地区不能为空");
		form.onZq(null);
		checks(form, send, R.id.title, "投资商不能为空", R.id.industry, "提供金额不能为空");
		// None of the failed sends stored a need.
		assertEquals(0, list("queryNeed.do", "userId", MainActivity.id, "page", "0").length());
	}

	@Test
	public void postActivityThenItShowsUnderActivities() throws Exception {
		MainActivity main = open(MainActivity.class);
		main.goActivity(null);
		assertEquals("请先登录", toast());
		assertNull(nextStarted());
		login("13700000003");
		cache(false);
		main.goActivity(null);
		final DeployActivityActivity form = open(DeployActivityActivity.class, nextStarted());
		choose(form.titleBtRight, 1, 0);
		assertEquals("上海市", form.titleBtRight.getText().toString());
		checks(form, new Runnable() {
			public void run() {
				form.deployActivity(null);
			}
		}, R.id.activity_title, "活动主题不能为空", R.id.activity_address, "活动地点不能为空",
				R.id.activity_contact, "联系人不能为空", R.id.activity_contactPhone, "联系电话不能为空",
				R.id.activity_content, "描述不能为空");
		// The time is not among the checked fields, but it shows in the list row.
		fill(form, R.id.activity_title, "创业沙龙", R.id.activity_time, "5月1日", R.id.activity_address, "浦东");
		form.deployActivity(null);
		settle();
		assertEquals("发布成功", toast());
		assertTrue(form.isFinishing());

		main.homeZhd(null);
		NeedsActivity activities = open(NeedsActivity.class, nextStarted());
		// The activities list hides ejfl_layout.
		assertEquals(View.GONE, activities.findViewById(R.id.ejfl_layout).getVisibility());
		ListView rows = (ListView) activities.findViewById(R.id.content_view);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("创业沙龙", text(row, R.id.need_item_titile));
		assertEquals("时间：  5月1日", text(row, R.id.time_tv));
		assertEquals("浦东", text(row, R.id.need_item_industry));
	}

	@Test
	public void myPostsTabsPageOpenAndDeleteAfterConfirmation() throws Exception {
		String user = login("13700000004");
		for (int i = 1; i <= 11; i++) {
			NeedsTest.need(user, "2", "项目" + i);
		}
		call("setActivitys.do", "provinces_Id", "1", "userId", user, "title", "沙龙", "time", "5月1日",
				"address", "浦东", "contact", "王", "contactPhone", "13700000009", "content", "内容");
		call("setForum.do", "userId", user, "content", "帖子", "forum_photos", "a.png,b.png,c.png,d.png");
		MainActivity main = open(MainActivity.class);
		main.goMD(null);
		MyDeployActivity mine = open(MyDeployActivity.class, nextStarted());
		ListView needs = (ListView) mine.findViewById(R.id.list1);
		ListView hds = (ListView) mine.findViewById(R.id.list2);
		// Eleven needs are posted, but the first page holds ten.
		assertEquals(10, needs.getCount());
		whileRefused(() -> NeedsTest.pullUp(needs));
		// After the refused pull-up, a direct load-more is sent and the tab is switched before its
		// reply arrives; the reply still lands in the needs list, giving eleven rows.
		mine.onLoadMore((PullToRefreshLayout) mine.findViewById(R.id.refresh_view1));
		mine.findViewById(R.id.tv2).performClick(); // while page 1 is on its way
		settle();
		assertEquals(11, needs.getCount());
		assertEquals(1, hds.getCount());
		mine.findViewById(R.id.tv1).performClick();
		// Rows show newest first, so position 10 is the oldest need, 项目1.
		shadowOf(needs).performItemClick(10);
		Intent detail = nextStarted();
		assertEquals(NeedXqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("项目1", ((Need) detail.getSerializableExtra("need")).getTitle());

		needs.getOnItemLongClickListener().onItemLongClick(needs, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete request is sent but unanswered when the tab changes; after settling, the
		// newest need, 项目11, is gone from both the list and the server.
		runUntilRequest(); // the confirmation; its request is still out
		mine.findViewById(R.id.tv2).performClick();
		settle();
		assertEquals("删除成功", toast());
		assertEquals(10, needs.getCount());
		assertEquals("项目10", title(needs, 0));
		assertEquals("项目10", list("queryNeed.do", "userId", user, "page", "0").getJSONObject(0).getString("title"));
		assertEquals("沙龙", title(hds, 0));
		// The third tab loads the user's forum posts.
		mine.findViewById(R.id.tv3).performClick();
		settle();
		assertEquals("帖子", ((Forum) ((ListView) mine.findViewById(R.id.list3)).getItemAtPosition(0)).getContent());
	}
}
