/*
 * Shows the detail of one Need received as the Serializable intent extra "need". Its type string,
 * parsed to an int, picks which rows stay visible, the title prefix and the labels; a type that
 * cannot be parsed becomes 7 and hides the image row. Photo names from a comma-separated string
 * are loaded into up to three image views and all kept for the full-screen viewer. While
 * MainActivity.id is empty, the phone row shows a login prompt that opens LoginActivity, and
 * onRestart checks this again when the user comes back.
 */
package com.telradex.cth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.entity.Need;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NeedXqActivity extends BaseActivity {
	/**
	 * diqu and bili are used as label text views whose wording setData changes for some types.
	 */
	private TextView title, ratio, address, contact, phone, money, industry,
			describe, diqu, bili;
	private ImageView photo, photo1, photo2;
	private String photostr;
	private String[] str;
	/**
	 * The three image views, in display order; photo name i goes to list.get(i).
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	/**
	 * Every photo name, including any beyond the three that can be displayed, for goView.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	private Need need;
	LinearLayout ratio_layout, address_layout, contact_layout, phone_layout,
			ivlayout, money_layout, industry_layout, describe_layout;
	/**
	 * The parsed Need type; it stays 0 only until onCreate sets it.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_xq);
		// init must run before the type is parsed, because the fallback path below hides ivlayout.
		init();
		need = (Need) getIntent().getSerializableExtra("need");
		try {
			// Example: a type of "5" selects the job layout in setData; a null or non-numeric type
			// lands in the catch.
			type = Integer.parseInt(need.getType());
		} catch (Exception e) {
			// The fallback uses the activity layout (case 7) and hides the image row.
			type = 7;
			ivlayout.setVisibility(View.GONE);
		}
		setData();
	}

	/**
	 * Binds every view and fills list in display order; both setData and the type fallback depend
	 * on it having run.
	 */
	public void init() {
		setDeploy(getResources().getString(R.string.details));
		title = (TextView) findViewById(R.id.need_title);
		ratio = (TextView) findViewById(R.id.need_ratio);
		address = (TextView) findViewById(R.id.need_address);
		contact = (TextView) findViewById(R.id.need_contact);
		phone = (TextView) findViewById(R.id.need_phone);
		money = (TextView) findViewById(R.id.need_money);
		industry = (TextView) findViewById(R.id.need_industry);
		describe = (TextView) findViewById(R.id.need_describe);
		diqu = (TextView) findViewById(R.id.diqu);
		bili = (TextView) findViewById(R.id.bili);
		photo = (ImageView) findViewById(R.id.need_photo);
		photo1 = (ImageView) findViewById(R.id.need_photo1);
		photo2 = (ImageView) findViewById(R.id.need_photo2);
		list.add(photo);
		list.add(photo1);
		list.add(photo2);
		ratio_layout = (LinearLayout) findViewById(R.id.ratio_layout);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		contact_layout = (LinearLayout) findViewById(R.id.contact_layout);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		money_layout = (LinearLayout) findViewById(R.id.money_layout);
		industry_layout = (LinearLayout) findViewById(R.id.industry_layout);
		describe_layout = (LinearLayout) findViewById(R.id.describe_layout);
		ivlayout = (LinearLayout) findViewById(R.id.ivlayout);
	}

	public void setData() {
		// Each case sets a title prefix, hides the rows unused by that type and fills the text
		// views; several cases put getIndustry() into the address view.
		switch (type) {
		case 2:
			title.setText("产品：" + need.getTitle());
			address_layout.setVisibility(View.GONE);
			ratio.setText(need.getRatio());
			address.setText(need.getAddress());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			industry.setText(need.getIndustry());
			describe.setText(need.getDescription());
			photostr = need.getPhoto();
			break;
		case 3:
			title.setText("孵化器：" + need.getTitle());
			money_layout.setVisibility(View.GONE);
			industry_layout.setVisibility(View.GONE);
			bili.setVisibility(View.GONE);
			ratio.setText(need.getRatio());
			address.setText(need.getIndustry());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			industry.setText(need.getIndustry());
			describe.setText(need.getDescription());
			photostr = need.getPhoto();
			break;
		case 4:
			title.setText("产品：" + need.getTitle());
			money_layout.setVisibility(View.GONE);
			ratio_layout.setVisibility(View.GONE);
			industry_layout.setVisibility(View.GONE);
			ratio.setText(need.getRatio());
			address.setText(need.getIndustry());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			industry.setText(need.getIndustry());
			describe.setText(need.getDescription());
			photostr = need.getPhoto();
			break;
		case 5:
			title.setText("职位：" + need.getTitle());
			ratio_layout.setVisibility(View.GONE);
			money_layout.setVisibility(View.GONE);
			industry_layout.setVisibility(View.GONE);
			diqu.setText("人数:");
			ratio.setText(need.getRatio());
			address.setText(need.getIndustry());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			industry.setText(need.getIndustry());
			describe.setText(need.getDescription());
			photostr = need.getPhoto();
			break;
		case 6:
			title.setText("投资商：" + need.getTitle());
			ratio_layout.setVisibility(View.GONE);
			money_layout.setVisibility(View.GONE);
			industry_layout.setVisibility(View.GONE);
			diqu.setText("提供金额");
			ratio.setText(need.getRatio());
			address.setText(need.getIndustry());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			industry.setText(need.getIndustry());
			describe.setText(need.getDescription());
			photostr = need.getPhoto();
			break;
		case 7:
			title.setText("活动主题：" + need.getTitle());
			money_layout.setVisibility(View.GONE);
			industry_layout.setVisibility(View.GONE);
			bili.setText("活动时间：");
			diqu.setText("活动地点：");
			// For activities, the ratio view holds the time and the description view holds
			// getContent().
			ratio.setText(need.getTime());
			address.setText(need.getAddress());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			industry.setText(need.getIndustry());
			describe.setText(need.getContent());
			photostr = need.getPhoto();
			break;
		case 8:
			title.setText("名称：" + need.getTitle());
			money_layout.setVisibility(View.GONE);
			ratio_layout.setVisibility(View.GONE);
			industry_layout.setVisibility(View.GONE);
			ratio.setText(need.getRatio());
			address.setText(need.getIndustry());
			contact.setText(need.getContact());
			phone.setText(need.getContactPhone());
			money.setText(need.getMoney());
			describe.setText(need.getDescription());
			photostr = need.getPhoto();
			break;
		// Types outside 2 to 8 leave the text views as laid out, but the photo and login handling
		// below still runs.
		default:
			break;
		}
		// Only an id equal to the empty string triggers the prompt; a null id leaves the phone
		// number as set above.
		if ("".equals(MainActivity.id)) {
			phone.setText("登录可联系");
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(NeedXqActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
		}
		// The photo string is comma-separated names, prefixed with PublicParam.photoUrl for
		// display in the three image views. The bare names are kept in arrayList for the viewer.
		str = (need.getPhoto() == null ? "" : need.getPhoto()).split(",");
		for (int i = 0; i < str.length; i++) {
			arrayList.add(str[i]);
			// The size check caps display at three: for "a.jpg,b.jpg,c.jpg,d.jpg", all four names
			// are kept but only the first three are shown.
			if (i < list.size()) ImageLoader.getInstance().displayImage(
					PublicParam.photoUrl + str[i], list.get(i),
					StringUtils.getListOptions());
		}
	}

	/**
	 * Opens the viewer with every photo name under the extra key "imagename".
	 */
	public void goView(View view) {
		startActivity(new Intent(this, PhotoViewerActivity.class)
				.putStringArrayListExtra("imagename", arrayList));
	}

	@Override
	protected void onRestart() {

		// Runs when the user returns, for example from LoginActivity: with an id now set, the real
		// number comes back and the login listener is removed.
		if ("".equals(MainActivity.id)) {
			phone.setText("登录可联系");
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(NeedXqActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
		} else {
			phone.setText(need.getContactPhone());
			phone.setOnClickListener(null);
		}
		// super.onRestart is called only after the phone row has been updated.
		super.onRestart();
	}
}
