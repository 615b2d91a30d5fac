/*
 * Popup with two lists for picking a place. Tapping a province fills the right list with a
 * whole-province entry followed by that province's cities. Tapping a right-hand entry reports the
 * province and chosen City to the listener, or null for whole province, then closes the popup. The
 * selected province and its city list are fields shared by both click handlers.
 */
package com.telradex.cth.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telradex.cth.R;
import com.telradex.cth.entity.City;
import com.telradex.cth.entity.Provinces;
import com.telradex.cth.utils.PopListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择弹出框：先选省，再选市或全省（市为null）
 */
public class CitysPopupWindow extends PopupWindow {

	private List<Provinces> provincesList;
	private Provinces provinces;// 当前选中的省
	private List<City> citys = new ArrayList<City>();
	private final ArrayAdapter<String> cityAdapter;

	public CitysPopupWindow(final Activity context, List<Provinces> list, final PopListener listener) {
		super(context);
		// A null list is treated as empty, so the popup shows no provinces instead of failing.
		provincesList = list != null ? list : new ArrayList<Provinces>();
		View view = LayoutInflater.from(context).inflate(R.layout.popup_citys, null);
		ListView provinceList = (ListView) view.findViewById(R.id.province_list);
		ListView cityList = (ListView) view.findViewById(R.id.city_list);

		List<String> names = new ArrayList<String>();
		for (Provinces p : provincesList) {
			names.add(p.getProvinces_Name());
		}
		provinceList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		cityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		cityList.setAdapter(cityAdapter);

		// 点击省：显示全省+该省的市
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// List positions match provincesList indexes, because the names were added in the
				// same order.
				provinces = provincesList.get(position);
				citys = provinces.getCitys() != null ? provinces.getCitys() : new ArrayList<City>();
				cityAdapter.clear();
				cityAdapter.add(context.getString(R.string.whole_province));
				for (City c : citys) {
					cityAdapter.add(c.getCityName());
				}
				cityAdapter.notifyDataSetChanged();
			}
		});
		// 点击市：第一项为全省
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Guards against a city tap before any province has been chosen.
				if (provinces == null) {
					return;
				}
				if (listener != null) {
					// Position 0 is the whole-province entry, so city entries are offset by one:
					// position 3 gives citys.get(2).
					listener.onSuccess(provinces, position == 0 ? null : citys.get(position - 1));
				}
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take touches and the Back key; together with outside
		// touch it closes on taps outside it.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景才能点击外部消失
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
