/*
 * Lets the user publish an event made of a province, an optional city, a title, time, address,
 * contact, phone and description, which are posted to setActivitys.do. The province and city list
 * comes from a cached JSON file when one is present, and otherwise from getProvinces.do. Either
 * way jxdz parses it and builds the CitysPopupWindow. The title bar's right button opens that
 * window, and the window's listener fills the provinces and city fields that deployActivity reads,
 * so no post is sent until a province has been picked.
 */
package com.telradex.cth.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telradex.cth.R;
import com.telradex.cth.application.cthAppliction;
import com.telradex.cth.entity.BaseEntity;
import com.telradex.cth.entity.City;
import com.telradex.cth.entity.Provinces;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PopListener;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.Tools;
import com.telradex.cth.view.CitysPopupWindow;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 *
 */
public class DeployActivityActivity extends BaseActivity {
	CitysPopupWindow citysWindow;// 城市窗口
	private static String METHOD3 = "getProvinces.do";// 获取地址省
	private static String METHOD4 = "getCity.do";// 获取地址市
	private static String METHOD = "setActivitys.do";// 发布
	private EditText title, time, address, contact, contactPhone, content;
	private String titlestr, timestr, addressstr, contactstr, contactPhonestr,
			contentstr;
	private SharedPreferences sharedPreferences;
	private Provinces provinces;// 选择的省
	/**
	 * city stays null when the listener hands back no city; no city_Id is then sent, and the
	 * button shows only the province.
	 */
	private City city;// 选择的市
	private List<Provinces> provincesList;// 省集合
	private List<City> cityList;// 市集合
	private LinearLayout main;
	private ScrollView scrollView;
	private boolean isOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deploy_activity);
		// The same preferences file supplies the userId sent with the post.
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME,
				Activity.MODE_PRIVATE);
		init();
		// A non-empty cached address text skips the network call; an empty result falls through to
		// getProvinces.
		String result = Tools.read("json", cthAppliction.getdzPath());
		if (StringUtils.isNotEmpty(result)) {
			jxdz(result);
		} else {
			getProvinces();
		}
	}

	/**
	 * 右按钮
	 */
	public void onTitleBtRight(View v) {
		// A null or empty list means the addresses never loaded, so the tap retries the request
		// instead of opening the window.
		if (provincesList != null && provincesList.size() != 0) {
			if (citysWindow != null) {
				if (citysWindow.isShowing()) {
					citysWindow.dismiss();
				} else {
					citysWindow.showAtLocation(main, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		} else {
			showToast("地址加载中...");
			getProvinces();
		}
	}

	/**
	 * Expects {"result":{"List":[...]}} where each province object also carries a "citys" array.
	 * Gson maps the province list, then the loop reads the citys array at the same index and
	 * attaches it, so list order and JSON order must match. A JSONException is only printed, and
	 * citysWindow is then not built.
	 */
	private void jxdz(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			titleBtRight.setClickable(true);
			provincesList = GsonUtil.getInstance().fromJson(
					jo.getJSONObject("result").getJSONArray("List").toString(),
					new TypeToken<List<Provinces>>() {
					}.getType());
			for (int i = 0; i < provincesList.size(); i++) {
				JSONArray js = jo.getJSONObject("result").getJSONArray("List")
						.getJSONObject(i).getJSONArray("citys");
				List<City> cities = GsonUtil.getInstance().fromJson(js.toString(),
						new TypeToken<List<City>>() {
						}.getType());
				provincesList.get(i).setCitys(cities);
			}
			// The listener receives the picked province and city as BaseEntity and casts them
			// back. The label becomes "Province-City", or just the province name when city is
			// null.
			citysWindow = new CitysPopupWindow(this, provincesList,
					new PopListener() {

						@Override
						public void onSuccess(BaseEntity baseEntity,
								BaseEntity baseEntity1) {
							provinces = (Provinces) baseEntity;
							city = (City) baseEntity1;
							titleBtRight.setText(provinces.getProvinces_Name()
									+ (city != null ? ("-" + city.getCityName())
											: ""));
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		// 设置标题
		setDeploy(getString(R.string.activity));
		titleBtRight.setText(getResources().getString(R.string.choose_city));
		titleBtRight.setVisibility(View.VISIBLE);
		main = (LinearLayout) findViewById(R.id.main);
		scrollView = (ScrollView) findViewById(R.id.activity_sc);
		scrollView.setVerticalScrollBarEnabled(false);
		title = (EditText) findViewById(R.id.activity_title);
		time = (EditText) findViewById(R.id.activity_time);
		address = (EditText) findViewById(R.id.activity_address);
		contact = (EditText) findViewById(R.id.activity_contact);
		contactPhone = (EditText) findViewById(R.id.activity_contactPhone);
		content = (EditText) findViewById(R.id.activity_content);
	}

	/**
	 * 发布
	 */
	public void deployActivity(View v) {
		// Every field is trimmed, so input made only of spaces counts as empty in the checks
		// below.
		titlestr = title.getText().toString().trim();
		timestr = time.getText().toString().trim();
		addressstr = address.getText().toString().trim();
		contactstr = contact.getText().toString().trim();
		contactPhonestr = contactPhone.getText().toString().trim();
		contentstr = content.getText().toString().trim();
		// Checks run in this order and only the first failure is shown; time is never checked, so
		// it may be sent empty. For example, with a province chosen but both title and address
		// empty, only the title message appears.
		if (provinces == null) {
			showToast(getString(R.string.nocity));
		} else if (!StringUtils.isNotEmpty(titlestr)) {
			showToast(getString(R.string.activity_title)
					+ getString(R.string.need_mark_no));
		} else if (!StringUtils.isNotEmpty(addressstr)) {
			showToast(getString(R.string.activity_address)
					+ getString(R.string.need_mark_no));
		}  else if (!StringUtils.isNotEmpty(contactstr)) {
			showToast(getString(R.string.need_mark_nocontact));
		} else if (!StringUtils.isNotEmpty(contactPhonestr)) {
			showToast(getString(R.string.need_mark_nocontactPhone));
		} else if (!StringUtils.isNotEmpty(contentstr)) {
			showToast(getString(R.string.need_mark_nodescribe));
		} else {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("provinces_Id", provinces
					.getProvinces_Id()));
			// An empty string is sent if no user id was saved.
			paramsList.add(new BasicNameValuePair("userId", sharedPreferences
					.getString(PublicParam.USERID, "")));
			if (city != null) {
				paramsList
						.add(new BasicNameValuePair("city_Id", city.getCity_Id()));
			}
			paramsList.add(new BasicNameValuePair("title", titlestr));
			paramsList.add(new BasicNameValuePair("time", timestr));
			paramsList.add(new BasicNameValuePair("address", addressstr));
			paramsList.add(new BasicNameValuePair("contact", contactstr));
			paramsList.add(new BasicNameValuePair("contactPhone",
					contactPhonestr));
			paramsList.add(new BasicNameValuePair("content", contentstr));
			HttpUtils.getInstance().doPost(this, DeployActivityActivity.METHOD,
					paramsList, new HttpRequestCallBack() {

						// A successful post closes this screen.
						@Override
						public void onSuccess(JSONObject jsonObject) {
							showToast("发布成功");
							finish();
						}

						@Override
						public void onFailed(JSONObject jsonObject) {
						}

						@Override
						public void onTimeout() {
							showToast(getString(R.string.timeout));
						}
					});
		}
	}

	/**
	 * 获取地址列表
	 */
	public void getProvinces() {
		// No parameters are sent; the provinces, each with its cities, come back in one response.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		HttpUtils.getInstance().doPost(this,
				DeployActivityActivity.METHOD3, paramsList,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						// The response goes to the same parser as the cached file, so both must
						// have the same shape.
						jxdz(jsonObject.toString());
					}

					@Override
					public void onFailed(JSONObject jsonObject) {
						try {
							// Failure and timeout both leave the button clickable with the retry
							// label, so onTitleBtRight can start another load.
							titleBtRight.setClickable(true);
							showToast(jsonObject.getString("message"));
							titleBtRight.setText(getResources().getString(
									R.string.deploy_need_fe));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeout() {
						titleBtRight.setClickable(true);
						showToast(getResources().getString(R.string.timeout));
						titleBtRight.setText(getResources().getString(
								R.string.deploy_need_fe));
					}
				});
	}
}
