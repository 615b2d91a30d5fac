/*
 * Shows a pull-to-refresh list of needs for the "type" extra, filtered by a province or city
 * chosen in a popup and by an optional subtype chosen in SubTypeActivity. onCreate clears the
 * stored region and sets up the views and the adapter in init. It asks for subtypes unless the
 * type is "7", then builds the region popup from a locally read JSON file, or from the server when
 * that file is empty. The popup writes the chosen ids to shared preferences and getData reads them
 * back on every request, so those preferences are the filter state shared between the popup and
 * the list loader. Refresh and load-more both go through getData, which fills whichever adapter
 * init created.
 */
package com.telradex.cth.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.adapter.Need1Adapter;
import com.telradex.cth.adapter.NeedAdapter;
import com.telradex.cth.application.cthAppliction;
import com.telradex.cth.entity.BaseEntity;
import com.telradex.cth.entity.City;
import com.telradex.cth.entity.Need;
import com.telradex.cth.entity.Provinces;
import com.telradex.cth.entity.Subtype;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PopListener;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.Tools;
import com.telradex.cth.view.CitysPopupWindow;
import com.telradex.cth.view.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求模块
 */
public class NeedsActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {

	private static String METHOD1 = "getCity.do";
	private static String METHOD = "getProvinces.do";
	private static String METHOD2 = "getList.do";
	private static String METHOD3 = "getSubType.do";
	private List<Provinces> provincesList;
	private List<City> cityList;
	private LinearLayout main;
	RelativeLayout ejfl_layout;
	CitysPopupWindow citysWindow;
	private SharedPreferences sharedPreferences;
	private TextView subtype_tv, subtype_tv1;
	private ListView listView;
	private PullToRefreshLayout ptrl;
	/**
	 * Page index sent by getData; onRefresh resets it to 0 and onLoadMore advances it.
	 */
	private int page = 0;
	private NeedAdapter needAdapter;
	/**
	 * Holds the list from the last response; failure and timeout set it to an empty list so that
	 * onLoadMore steps the page back.
	 */
	private List<Need> needList;
	/**
	 * Subtype picked in SubTypeActivity; while it is null, getData sends subtype_Id "1".
	 */
	public Subtype subType;
	public List<Subtype> subtypeList;
	private Need1Adapter need1Adapter;
	private boolean subState = false;
	private boolean isOk = false;
	/**
	 * getData reads this to decide which adapter receives the parsed results.
	 */
	private boolean usesNeedAdapter = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_needs);
		System.out.println("abc1:"+System.currentTimeMillis());
		// The region keys are cleared on every launch, so the first requests carry no provinces_Id
		// or city_Id. This has to run before init, because init builds the address label from
		// these same keys.
		sharedPreferences = getSharedPreferences(
				PublicParam.FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PublicParam.PROVINCESID, "");
		editor.putString(PublicParam.PROVINCESNAME, "");
		editor.putString(PublicParam.CITYID, "");
		editor.putString(PublicParam.CITYNAME, "");
		editor.commit();
		init();
		// For type "7" no subtypes are fetched, so the subtype bar that init hides stays hidden.
		if (!"7".equals(getIntent().getStringExtra("type"))) {
			getSubType();
		}
		// A non-empty cached region file skips the network; otherwise getProvinces fetches the
		// same JSON shape.
		String str = Tools
				.read("json",
						cthAppliction.getdzPath());
		if (StringUtils.isNotEmpty(str)) {
			System.out.println("abc2:"+System.currentTimeMillis());
			jxdz(str);
		} else {
			getProvinces();
		}
	}

	private void jxdz(String str) {
		System.out.println("abc3:"+System.currentTimeMillis());
		// The first list load starts here while no popup exists yet; later parses do not trigger a
		// refresh from this line.
		if (citysWindow == null) {
			ptrl.autoRefresh(); // 刷新
		}
		try {
			// Expects result.List to be an array of provinces, each holding a citys array. Gson
			// maps the provinces, then each citys array is parsed separately and attached by the
			// same index. A JSONException stops before the popup is built, so citysWindow stays
			// null and the city buttons do nothing.
			JSONObject json = new JSONObject(str);
			provincesList = GsonUtil.getInstance().fromJson(
					json.getJSONObject("result").getJSONArray("List").toString(),
					new TypeToken<List<Provinces>>() {
					}.getType());
			for (int i = 0; i < provincesList.size(); i++) {
				JSONArray jsonArray = json.getJSONObject("result")
						.getJSONArray("List").getJSONObject(i)
						.getJSONArray("citys");
				List<City> list = GsonUtil.getInstance().fromJson(jsonArray.toString(),
						new TypeToken<List<City>>() {
						}.getType());
				provincesList.get(i).setCitys(list);
			}
			citysWindow = new CitysPopupWindow(NeedsActivity.this,
					provincesList, new PopListener() {

						@Override
						public void onSuccess(BaseEntity baseEntity,
								BaseEntity baseEntity1) {
							// City is null when only a province was picked; the city keys are then
							// blanked so getData omits city_Id. CITYNAME is stored with a leading
							// "-", so the label reads as the province name, then "-", then the
							// city name. The commit has to come before setAddress and autoRefresh,
							// so that both read the new values.
							Provinces provinces = (Provinces) baseEntity;
							City city = (City) baseEntity1;
							SharedPreferences.Editor edit = sharedPreferences
									.edit();
							edit.putString(PublicParam.PROVINCESID,
									provinces.getProvinces_Id());
							edit.putString(PublicParam.PROVINCESNAME,
									provinces.getProvinces_Name());
							if (city != null) {
								edit.putString(PublicParam.CITYID,
										city.getCity_Id());
								edit.putString(PublicParam.CITYNAME, "-"
										+ city.getCityName());
							} else {
								edit.putString(PublicParam.CITYID, "");
								edit.putString(PublicParam.CITYNAME, "");
							}
							edit.commit();
							setAddress(sharedPreferences.getString(
									PublicParam.PROVINCESNAME, "")
									+ sharedPreferences.getString(
											PublicParam.CITYNAME, ""));
							ptrl.autoRefresh();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面初始化
	 */
	public void init() {
		ejfl_layout = (RelativeLayout) findViewById(R.id.ejfl_layout);
		ejfl_layout.setVisibility(View.GONE);
		initTitle(getIntent().getStringExtra("title"), "");
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		main = (LinearLayout) findViewById(R.id.main);
		// Both keys were just emptied in onCreate, so this sets an empty address.
		setAddress(sharedPreferences.getString(PublicParam.PROVINCESNAME, "")
				+ sharedPreferences.getString(PublicParam.CITYNAME, ""));
		subtype_tv = (TextView) findViewById(R.id.subtype_tv);
		subtype_tv1 = (TextView) findViewById(R.id.subtype_tv1);
		listView = (ListView) findViewById(R.id.content_view);
		// The "type" extra has to be a numeric string; parseInt throws on null or non-digits.
		// Types 2 and 7 use NeedAdapter and set usesNeedAdapter; all others use Need1Adapter.
		switch (Integer.parseInt(getIntent().getStringExtra("type"))) {
		case 7:
			ejfl_layout.setVisibility(View.GONE);
			usesNeedAdapter = true;
			needAdapter = new NeedAdapter(getApplicationContext(),
					getLayoutInflater(), getIntent().getStringExtra("type"));
			listView.setAdapter(needAdapter);
			break;
		case 2:
			usesNeedAdapter = true;
			needAdapter = new NeedAdapter(getApplicationContext(),
					getLayoutInflater(), getIntent().getStringExtra("type"));
			listView.setAdapter(needAdapter);
			break;
		default:
			need1Adapter = new Need1Adapter(getApplicationContext(),
					getLayoutInflater(), getIntent().getStringExtra("type"));
			listView.setAdapter(need1Adapter);
			break;
		}
		// Opens NeedXqActivity with the tapped Need. needAdapter is non-null only for types 2 and
		// 7, so otherwise the item comes from need1Adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(NeedsActivity.this,
						NeedXqActivity.class).putExtra("need",
						(needAdapter != null ? needAdapter.getItem(position)
								: need1Adapter.getItem(position))));
			}
		});
		// Same toggle as goCity: it shows the popup above the bottom of main, or hides it if
		// shown, and does nothing before jxdz has built it.
		findViewById(R.id.titleTvRight).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (citysWindow != null) {
							if (citysWindow.isShowing()) {
								citysWindow.dismiss();
							} else {
								citysWindow.showAtLocation(main,
										Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
										0, 0);
							}
						}
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		System.out.println("abc4:"+System.currentTimeMillis());
		// A refresh always restarts from page 0 with isRefresh true, so a success ends with
		// refreshFinish.
		page = 0;
		getData((subType != null ? subType.getSubtype_Id() : null), 0, true,
				pullToRefreshLayout);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// If the last response was empty or failed, page steps back once (never below 0) so the
		// same page is asked for again. For example, page 3 came back empty, so it becomes 2, then
		// ++page requests 3 again.
		if (needList != null && needList.size() == 0) {
			page = (page == 0 ? page : --page);
		}
		getData(subType != null ? subType.getSubtype_Id() : null, ++page,
				false, pullToRefreshLayout);
	}

	@Override
	public void onShow() {
	}

	/**
	 * 点击显示城市选择
	 * 
	 * @param view
	 */
	public void goCity(View view) {
		if (citysWindow != null) {
			if (citysWindow.isShowing()) {
				citysWindow.dismiss();
			} else {
				citysWindow.showAtLocation(main,
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "index" extra is the list position returned by SubTypeActivity as a string; going
		// back from there returns no data and changes nothing.
		if (data == null) {
			return;
		}
		// Turns the returned position back into an entry of subtypeList, which getSubType filled
		// before SubTypeActivity could be opened. The refresh then queries with the new
		// subtype_Id.
		subType = subtypeList.get(Integer
				.parseInt(data.getStringExtra("index")));
		subtype_tv1.setText(subType.getName());
		ptrl.autoRefresh(); // 刷新
	}

	/**
	 * 根据type类型获取需求列表
	 */
	public void getData(String subType, final int page, final boolean isRefresh,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Builds the form: type is always sent, province and city only when their stored ids are
		// non-empty, and page as a decimal string. For example, type "3" with no region, no
		// subtype and page 2 gives type=3, subtype_Id=1, page=2.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", getIntent().getStringExtra(
				"type")));
		if (StringUtils.isNotEmpty(sharedPreferences.getString(
				PublicParam.PROVINCESID, ""))) {
			list.add(new BasicNameValuePair("provinces_Id", sharedPreferences
					.getString(PublicParam.PROVINCESID, "")));
		}
		if (StringUtils.isNotEmpty(sharedPreferences.getString(
				PublicParam.CITYID, ""))) {
			list.add(new BasicNameValuePair("city_Id", sharedPreferences
					.getString(PublicParam.CITYID, "")));
		}
		if (subType != null) {
			list.add(new BasicNameValuePair("subtype_Id", subType));
		} else {
			list.add(new BasicNameValuePair("subtype_Id", "1"));
		}
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpUtils.getInstance().doPost(this, METHOD2, list,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							// The list comes from result.list. Both branches hand it to the chosen
							// adapter with isRefresh, and an empty list also shows the "no more
							// data" toast. Status 0 is reported to the pull layout.
							needList = GsonUtil.getInstance().fromJson(
									result.getJSONObject("result")
											.getJSONArray("list").toString(),
									new TypeToken<List<Need>>() {
									}.getType());
							if (needList.size() != 0) {
								if (usesNeedAdapter) {
									needAdapter.setData(needList, isRefresh);
								} else {
									need1Adapter.setData(needList, isRefresh);
								}
							} else {
								if (usesNeedAdapter) {
									needAdapter.setData(needList, isRefresh);
								} else {
									need1Adapter.setData(needList, isRefresh);
								}
								showToast("没有更多数据了");
							}
							if (pullToRefreshLayout != null) {
								if (isRefresh) {
									pullToRefreshLayout
											.refreshFinish(0);
								} else {
									pullToRefreshLayout
											.loadmoreFinish(0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						// A failure reports status 1 and chooses between refresh and load-more by
						// page, not by isRefresh. For example, a failed load of page 1 calls
						// loadmoreFinish(1).
						needList = new ArrayList<Need>();
						try {
							showToast(result.getString("message"));
							if (pullToRefreshLayout != null) {
								if (page == 0) {
									pullToRefreshLayout
											.refreshFinish(1);
								} else {
									pullToRefreshLayout
											.loadmoreFinish(1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeout() {
						needList = new ArrayList<Need>();
						showToast(getResources().getString(R.string.timeout));
						if (pullToRefreshLayout != null) {
							if (page == 0) {
								pullToRefreshLayout
										.refreshFinish(1);
							} else {
								pullToRefreshLayout
										.loadmoreFinish(1);
							}
						}
					}
				});
	}

	/**
	 * 获取二级分类，到达后显示分类栏，点击进入选择
	 */
	public void getSubType() {
		// On success this stores the subtypes and reveals the bar. Its click opens SubTypeActivity
		// with request code 4, passing the list and the title. On failure or timeout the bar stays
		// hidden.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", getIntent().getStringExtra("type")));
		HttpUtils.getInstance().doPost(this, METHOD3, list, new HttpRequestCallBack() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					subtypeList = GsonUtil.getInstance().fromJson(
							result.getJSONObject("result").getJSONArray("list").toString(),
							new TypeToken<ArrayList<Subtype>>() {
							}.getType());
					ejfl_layout.setVisibility(View.VISIBLE);
					ejfl_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivityForResult(new Intent(NeedsActivity.this, SubTypeActivity.class)
									.putExtra("list", (ArrayList<Subtype>) subtypeList)
									.putExtra("title", getIntent().getStringExtra("title")), 4);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(JSONObject result) {
			}

			@Override
			public void onTimeout() {
			}
		});
	}

	/**
	 * 获取省级列表
	 */
	public void getProvinces() {
		// The server fetch runs only while no provinces have been loaded.
		if (provincesList == null || provincesList.size() == 0) {
			showToast("地址加载中...");
			getdizhi();
		}
	}

	/**
	 * 获取地址方法
	 */
	private void getdizhi() {
		// On failure or timeout the method shows a message and calls itself again, so it repeats
		// until one request succeeds.
		HttpUtils.getInstance().doPost(this, METHOD,
				new ArrayList<NameValuePair>(), new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject result) {
						// The full response string goes through the same parser as the cached
						// file.
						jxdz(result.toString());
						ptrl.autoRefresh(); // 刷新
					}

					@Override
					public void onFailed(JSONObject result) {
						try {
							showToast(result.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						getdizhi();
					}

					@Override
					public void onTimeout() {
						showToast(getResources().getString(R.string.timeout));
						getdizhi();
					}
				});
	}

}
