/*
 * Covers the need categories. Seven home buttons open `NeedsActivity` with type extras 2 to 8; its
 * list loads ten at a time, pages on pull-up and reloads on refresh. The address popup and the
 * subtype screen filter the list, the detail screen hides the contact phone until login and opens
 * a photo viewer, and labels change with the type. Helpers seed needs through `setNeed.do`, keep
 * or remove the saved address file, and drive the pull-to-refresh layout with synthetic touch
 * events; `ForumTest` reuses `pullUp`.
 */
package com.telradex.cth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telradex.cth.activity.LoginActivity;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.activity.NeedXqActivity;
import com.telradex.cth.activity.NeedsActivity;
import com.telradex.cth.activity.PhotoViewerActivity;
import com.telradex.cth.activity.SubTypeActivity;
import com.telradex.cth.adapter.Need1Adapter;
import com.telradex.cth.adapter.NeedAdapter;
import com.telradex.cth.application.cthAppliction;
import com.telradex.cth.entity.Need;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.Tools;
import com.telradex.cth.view.PullToRefreshLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NeedsTest extends AppTestCase {

	/** Lets the start-up address fetch land, then leaves the address cache present or missing. */
	static void cache(boolean present) throws Exception {
		// The delete and the save come after the start-up fetch has landed, so the file left
		// behind is the one the test wants. When present, it holds the `getProvinces.do` reply,
		// saved as "json" under `getdzPath`.
		settle();
		new File(cthAppliction.getdzPath(), "json").delete();
		if (present) {
			Tools.save(call("getProvinces.do").toString(), "json", cthAppliction.getdzPath());
		}
	}

	/** A need in province 1 with every required field; more pairs override or add. */
	static void need(String user, String type, String title, String... more) throws Exception {
		// Name and value alternate. `more` is appended after the 16 base strings, so `need(u, "4",
		// "浦东", "provinces_Id", "2", "city_Id", "201")` sends 20 strings, with `provinces_Id`
		// given twice.
		String[] base = {"type", type, "provinces_Id", "1", "userId", user, "title", title, "contact", "王",
				"contactPhone", "13900000099", "industry", "行业", "description", "描述"};
		String[] all = Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		call("setNeed.do", all);
	}

	/** Taps the address button, then a province and a city row (0 = 全省) in the popup. */
	static void choose(View button, int province, int city) {
		// `province` and `city` are row positions in the popup's two lists; the popup must close
		// once a city row is picked.
		button.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.province_list)).performItemClick(null, province, 0);
		((ListView) popup.getContentView().findViewById(R.id.city_list)).performItemClick(null, city, 0);
		assertTrue(!popup.isShowing());
		settle();
	}

	/** Scrolls the list to its end and drags its PullToRefreshLayout slowly upwards, 10 px a move. */
	static void pullUp(ListView list) {
		// Selecting the last row and idling the main looper lets the list lay out at its end
		// before the drag starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Touches go to the list's parent, the `PullToRefreshLayout`, rather than to the list.
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// 24 moves of 10 px take y from 300 to 60, a 240 px upward drag; idling after each move
		// lets the layout act on it before the next.
		for (int i = 1; i <= 24; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 300 - i * 10, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The up event lands at y 60, where the last move ended, at t+30, after the last move at
		// t+24.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 60, 0));
		settle();
	}

	static String text(Object root, int id) {
		// Works from either an activity or a view as the search root.
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static String title(ListView list, int position) {
		return ((Need) list.getItemAtPosition(position)).getTitle();
	}

	private static NeedsActivity category(MainActivity main, String button) throws Exception {
		// Calls the named home-button handler by reflection with a null view, then checks that the
		// started intent targets `NeedsActivity` before opening it.
		MainActivity.class.getMethod(button, View.class).invoke(main, (Object) null);
		Intent intent = nextStarted();
		assertEquals(NeedsActivity.class.getName(), intent.getComponent().getClassName());
		return open(NeedsActivity.class, intent);
	}

	@Test
	public void homeButtonsOpenTheirCategoryWhoseListRefreshesAndPages() throws Exception {
		String user = login("13900000001");
		// Eleven type-3 needs page as 10 + 1 on the 找场地 screen; the single type-2 need must not
		// show there.
		for (int i = 1; i <= 11; i++) {
			need(user, "3", "场地" + i);
		}
		need(user, "2", "项目");
		cache(true);
		MainActivity main = open(MainActivity.class);
		// `buttons` and `titles` run in parallel, and button i sends type extra i+2, so `homeZxm`
		// is "2" and `homeZother` is "8".
		String[] buttons = {"homeZxm", "homeZcd", "homeZsj", "homeZr", "homeZq", "homeZhd", "homeZother"};
		int[] titles = {R.string.home_zxm, R.string.home_zcd, R.string.home_zsj, R.string.home_zr,
				R.string.home_zq, R.string.home_activity, R.string.home_other};
		for (int i = 0; i < buttons.length; i++) {
			NeedsActivity screen = category(main, buttons[i]);
			assertEquals(main.getString(titles[i]), screen.titleTv.getText().toString());
			assertEquals(String.valueOf(i + 2), screen.getIntent().getStringExtra("type"));
		}
		whileRefused(() -> {
			main.homeZcd(null);
			pullUp((ListView) open(NeedsActivity.class, nextStarted()).findViewById(R.id.content_view));
		});
		// A fresh screen shows page one: ten rows with the newest, 场地11, on top.
		NeedsActivity needs = category(main, "homeZcd");
		ListView list = (ListView) needs.findViewById(R.id.content_view);
		assertEquals(10, list.getCount());
		assertEquals("场地11", text(list.getAdapter().getView(0, null, list), R.id.need_item_1tv));
		whileRefused(() -> pullUp(list));
		// The second pull adds 场地1 as row 10. A third pull finds nothing more: it shows a toast
		// and keeps 11 rows.
		pullUp(list);
		assertEquals(11, list.getCount());
		assertEquals("场地1", title(list, 10));
		ShadowToast.reset();
		pullUp(list);
		assertEquals("没有更多数据了", toast());
		assertEquals(11, list.getCount());

		need(user, "3", "新场地");
		((PullToRefreshLayout) needs.findViewById(R.id.refresh_view)).autoRefresh();
		settle();
		// Refresh returns to a single page of ten, with the new need first.
		assertEquals(10, list.getCount());
		assertEquals("新场地", title(list, 0));
	}

	@Test
	public void addressButtonFiltersByProvinceOrCity() throws Exception {
		String user = login("13900000002");
		// Two needs in province 1 (cities 101 and 102) and one in province 2, with the saved
		// address file removed.
		need(user, "4", "东城", "city_Id", "101");
		need(user, "4", "海淀", "city_Id", "102");
		need(user, "4", "浦东", "provinces_Id", "2", "city_Id", "201");
		cache(false);
		NeedsActivity needs = category(open(MainActivity.class), "homeZsj");
		ListView list = (ListView) needs.findViewById(R.id.content_view);
		assertEquals(3, list.getCount());
		View address = needs.findViewById(R.id.titleTvRight);
		assertEquals("选择城市", text(needs, R.id.titleTvRight));

		// Province row 0 with city row 0 (全省) filters by province only: two needs, titled with the
		// province name. City row 2 narrows to one need, and the title joins province and city
		// with "-".
		choose(address, 0, 0);
		assertEquals("北京市", text(needs, R.id.titleTvRight));
		assertEquals(2, list.getCount());
		choose(address, 0, 2);
		assertEquals("北京市-海淀区", text(needs, R.id.titleTvRight));
		assertEquals(1, list.getCount());
		assertEquals("海淀", title(list, 0));
	}

	@Test
	public void subtypeRowOpensSubtypeScreenWhoseChoiceReloadsTheList() throws Exception {
		String user = login("13900000003");
		need(user, "2", "互联网项目", "subtype_Id", "2");
		need(user, "2", "电商项目", "subtype_Id", "3");
		cache(true);
		NeedsActivity needs = category(open(MainActivity.class), "homeZxm");
		ListView list = (ListView) needs.findViewById(R.id.content_view);
		assertEquals(2, list.getCount());
		// The subtype row is shown on the 找项目 screen.
		View row = needs.findViewById(R.id.ejfl_layout);
		assertEquals(View.VISIBLE, row.getVisibility());

		row.performClick();
		Intent request = shadowOf(needs).getNextStartedActivityForResult().intent;
		// The cancelled result comes first; the same request intent is then used to open the
		// subtype screen itself.
		shadowOf(needs).receiveResult(request, Activity.RESULT_CANCELED, null); // back from the subtype screen
		SubTypeActivity sub = open(SubTypeActivity.class, request);
		assertEquals("找项目", sub.titleTv.getText().toString());
		ListView subtypes = (ListView) sub.findViewById(R.id.subtype_list);
		assertEquals(5, subtypes.getCount());
		// Picking row 2 finishes the subtype screen; its result code and intent are handed back to
		// `NeedsActivity`, which reloads with that subtype and one matching need.
		shadowOf(subtypes).performItemClick(2);
		assertTrue(sub.isFinishing());
		shadowOf(needs).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		settle();
		assertEquals("电子商务", text(needs, R.id.subtype_tv1));
		assertEquals(1, list.getCount());
		assertEquals("电商项目", title(list, 0));
	}

	@Test
	public void detailShowsPhoneOnlyAfterLoginAndPhotosOpenTheViewer() throws Exception {
		// The poster's account is made through direct calls only, so the app is still logged out
		// when the detail opens.
		String user = ForumTest.user("13900000004");
		// Four photo names, so the viewer counts 1/4 at first and 3/4 at page index 2.
		need(user, "2", "项目", "photo", "a.png,b.png,c.png,d.png");
		cache(true);
		ListView list = (ListView) category(open(MainActivity.class), "homeZxm").findViewById(R.id.content_view);
		shadowOf(list).performItemClick(0);
		ActivityController<NeedXqActivity> detail = Robolectric.buildActivity(NeedXqActivity.class, nextStarted()).setup();
		NeedXqActivity xq = detail.get();
		assertEquals("产品：项目", text(xq, R.id.need_title));
		assertEquals("登录可联系", text(xq, R.id.need_phone));
		xq.findViewById(R.id.need_phone).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		login("13900000005");
		// Logging in as another phone and cycling the detail through stop and restart makes it
		// show the need's contact phone.
		detail.pause().stop().restart().start().resume();
		assertEquals("13900000099", text(xq, R.id.need_phone));

		xq.findViewById(R.id.ivlayout).performClick();
		PhotoViewerActivity viewer = open(PhotoViewerActivity.class, nextStarted());
		assertEquals("1/4", text(viewer, R.id.photonumber));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.photoviewpager);
		pager.setCurrentItem(2);
		assertEquals("3/4", text(viewer, R.id.photonumber));
		// Tapping a page view finishes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void detailRowsAndListLabelsFollowTheType() {
		// Each line is the type, a space, then title | ratio part | address part | money and
		// industry flags. "-" marks a hidden layout, and the ratio part includes the `bili` label
		// only when shown. So "2 产品：x|出让比例：r|-|MI" means labelled ratio, no address, and both
		// money and industry shown, while type 3 gives a bare "r".
		String[] expected = {
				"2 产品：x|出让比例：r|-|MI", "3 孵化器：x|r|地区：i|--", "4 产品：x|-|地区：i|--",
				"5 职位：x|-|人数:i|--", "6 投资商：x|-|提供金额i|--", "7 活动主题：x|活动时间：t|活动地点：a|--",
				"8 名称：x|-|地区：i|--"};
		for (String line : expected) {
			Need need = need(line.substring(0, 1));
			View xq = open(NeedXqActivity.class, new Intent(RuntimeEnvironment.getApplication(), NeedXqActivity.class)
					.putExtra("need", need)).findViewById(android.R.id.content);
			String shown = text(xq, R.id.need_title) + "|"
					+ (shown(xq, R.id.ratio_layout) ? (shown(xq, R.id.bili) ? text(xq, R.id.bili) : "") + text(xq, R.id.need_ratio) : "-")
					+ "|" + (shown(xq, R.id.address_layout) ? text(xq, R.id.diqu) + text(xq, R.id.need_address) : "-")
					+ "|" + (shown(xq, R.id.money_layout) ? "M" : "-") + (shown(xq, R.id.industry_layout) ? "I" : "-");
			assertEquals(line, need.getType() + " " + shown);
		}
		// list rows: types 2 and 7 in NeedAdapter, the others in Need1Adapter with their own labels
		assertEquals("主题：|时间：|地点：|时间：  t", row(new NeedAdapter(RuntimeEnvironment.getApplication(), inflater(), "7"), "7",
				R.id.need_item1, R.id.need_item2, R.id.need_item4, R.id.time_tv));
		// In `NeedAdapter`, type 2 rows show the 项目 and 出让比例 labels and the ratio value; type 7
		// shows 主题, 时间 and 地点, and prefixes the time value.
		assertEquals("项目：|出让比例：|r", row(new NeedAdapter(RuntimeEnvironment.getApplication(), inflater(), "2"), "2",
				R.id.need_item1, R.id.need_item2, R.id.need_item_ratio));
		// The other types go through `Need1Adapter`, each with its own two labels.
		for (String line : new String[] {"3 孵化器:|地区：", "5 职位：|人数：", "6 投资商：|提供金额：", "8 名称：|地区："}) {
			String type = line.substring(0, 1);
			assertEquals(line.substring(2), row(new Need1Adapter(RuntimeEnvironment.getApplication(), inflater(), type), type,
					R.id.need_item1, R.id.need_item2));
		}
	}

	private static Need need(String type) {
		// Gson's `fromJson` reads leniently, so unquoted names and single-quoted values parse.
		// Every field gets a one-letter value, so each shown text can be traced to its field.
		return GsonUtil.getInstance().fromJson("{type:'" + type + "',title:x,ratio:r,address:a,industry:i,time:t,"
				+ "contactPhone:p,description:d,content:c}", Need.class);
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static LayoutInflater inflater() {
		return LayoutInflater.from(RuntimeEnvironment.getApplication());
	}

	/** The texts of one row of a one-need list, joined by "|". */
	private static String row(BaseAdapter adapter, String type, int... ids) {
		// Both adapters take `setData(list, true)` but through different classes, hence the
		// branch. `getView` runs with no convertView and no parent, and "|" goes only between
		// texts.
		if (adapter instanceof NeedAdapter) {
			((NeedAdapter) adapter).setData(Collections.singletonList(need(type)), true);
		} else {
			((Need1Adapter) adapter).setData(Collections.singletonList(need(type)), true);
		}
		View row = adapter.getView(0, null, null);
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(texts.length() == 0 ? "" : "|").append(text(row, id));
		}
		return texts.toString();
	}
}
