/*
 * Collects and posts a user's need: the user picks a category, a province and an optional city,
 * fills in text fields and may attach up to three photos. init loads the province list from a
 * cached JSON file or from the server, and jxdz turns that list into the popup opened by the
 * title-bar button. Each photo passes from camera or gallery into cropping and then into setPhoto,
 * which uploads it at once and keeps the returned name. deployNeed checks the fields for the
 * current type and posts them with the joined photo names. The category handlers reset the form
 * through setColor and setName before a new type takes effect.
 */
package com.telradex.cth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.application.cthAppliction;
import com.telradex.cth.entity.BaseEntity;
import com.telradex.cth.entity.City;
import com.telradex.cth.entity.Provinces;
import com.telradex.cth.entity.Subtype;
import com.telradex.cth.utils.BitmapUtil;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PopListener;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.Tools;
import com.telradex.cth.view.CitysPopupWindow;
import com.telradex.cth.view.SelectPicPopupWindow;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布需求
 * @ClassName:DeployNeedActivity
 */
public class DeployNeedActivity extends BaseActivity{
	private EditText title,ratio,contact,contactPhone,money,industry,describe;
	private List<Provinces> provincesList;
	private List<City> cityList;
	private LinearLayout main;
	public Subtype subtype;
	private SharedPreferences sharedPreferences;
	/**
	 * photostr1 holds the first uploaded name as-is, while photostr2 and photostr3 hold theirs
	 * with a leading comma, so getPhoto can join them into photostr by plain concatenation.
	 */
	private String titlestr,ratiostr,contactstr,contactPhonestr,moneystr,industrystr,describestr,photostr,photostr1,photostr2,photostr3;
	public List<Subtype> listSelect;
	private Button need_photo1,need_photo2,need_photo3;
	private LinearLayout need_zxm,need_zcd,need_zsj,need_zr,need_zq,need_other;
	private TextView need_subType,tv1,tv2,tv3,tv4;
	/**
	 * Written only by setText: isOK becomes true on any call, and isOUT mirrors its flag.
	 */
	private boolean isOK,isOUT=false;
	private ScrollView scrollView;
	/**
	 * type is the category code posted with the need and starts at 2, the category init
	 * highlights. photoSlot stays 0 until a photo button is pressed.
	 */
	private int type,photoSlot=0;
	/**
	 * isShow1 and isShow2 decide whether ratio and money are required and posted. setName sets
	 * them per category, and both start true, as for type 2.
	 */
	private boolean isShow1=true,isShow2=true;
	/**
	 * Set by the city popup's listener. city stays null when only a province is chosen, and then
	 * no city_Id is posted.
	 */
	private Provinces provinces;
	private City city;
	private RelativeLayout rl1,rl2;
	RelativeLayout su_layout;
	SelectPicPopupWindow menuWindow; 
	CitysPopupWindow citysWindow; 
	private static String METHOD1="saveImgA.do"; 
	private static String METHOD2="setNeed.do"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deploy_need);
		// Preferences supply the userId that deployNeed sends.
		sharedPreferences=getSharedPreferences(PublicParam.FILE_NAME, Context.MODE_PRIVATE);
		menuWindow=new SelectPicPopupWindow(this, itemsOnClick);  
		
		init();
		
		// Built after init, so when init parsed the cached list the popup gets that list. If init
		// had to fetch from the server, provincesList is still null here, and jxdz replaces this
		// window once the answer arrives.
		citysWindow=new CitysPopupWindow(this, provincesList, new PopListener() {
			
			@Override
			public void onSuccess(BaseEntity provincesBase, BaseEntity cityBase) {
				provinces=(Provinces) provincesBase;
				city=(City) cityBase;
				titleBtRight.setText(provinces.getProvinces_Name()+(city!=null? "-"+city.getCityName():""));
				
			}
		});
	
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input manager is active and a focused view with a
		// window token exists; otherwise it does nothing.
		if(imm.isActive()&&getCurrentFocus()!=null){ if (getCurrentFocus().getWindowToken()!=null) { imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); } }
	}
	
	/**
	 * Toggles the city popup. With no province list yet, it starts a fetch and returns, so the
	 * popup can open on a later tap once the list has arrived.
	 */
	public void onTitleBtRight(View view) {
		if (provincesList==null||provincesList.size()==0) {
			showToast("地址加载中...");
			getProvinces();
			return;
		}
		if (citysWindow!=null) {
			if (citysWindow.isShowing()) {
				citysWindow.dismiss();
			}else{
				citysWindow.showAtLocation(main, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	}
	
	public void init() {
		su_layout=(RelativeLayout) findViewById(R.id.su_layout);
		su_layout.setVisibility(View.GONE);
		setDeploy(getResources().getString(R.string.need));
		titleBtRight.setVisibility(View.VISIBLE);
		titleBtRight.setText(getResources().getString(R.string.choose_city));
		
		main=(LinearLayout) findViewById(R.id.main);
		title=(EditText) findViewById(R.id.title);
		ratio=(EditText) findViewById(R.id.ratio);
		contact=(EditText) findViewById(R.id.contact);
		contactPhone=(EditText) findViewById(R.id.contactPhone);
		money=(EditText) findViewById(R.id.money);
		industry=(EditText) findViewById(R.id.industry);
		describe=(EditText) findViewById(R.id.describe);
		need_photo1=(Button) findViewById(R.id.need_photo1);
		need_photo2=(Button) findViewById(R.id.need_photo2);
		need_photo3=(Button) findViewById(R.id.need_photo3);
		
		need_zxm=(LinearLayout) findViewById(R.id.need_zxm);
		need_zcd=(LinearLayout) findViewById(R.id.need_zcd);
		need_zsj=(LinearLayout) findViewById(R.id.need_zsj);
		
		need_zr=(LinearLayout) findViewById(R.id.need_zr);
		need_zq=(LinearLayout) findViewById(R.id.need_zq);
		need_other=(LinearLayout) findViewById(R.id.need_other);
		need_subType=(TextView) findViewById(R.id.need_subType);
		tv1=(TextView) findViewById(R.id.deploy_tv1);
		tv2=(TextView) findViewById(R.id.deploy_tv2);
		tv3=(TextView) findViewById(R.id.deploy_tv3);
		tv4=(TextView) findViewById(R.id.deploy_tv4);
		rl1=(RelativeLayout) findViewById(R.id.deploy_rl2);
		rl2=(RelativeLayout) findViewById(R.id.deploy_rl3);
		
		scrollView=(ScrollView) findViewById(R.id.activity_sc);
		scrollView.setVerticalScrollBarEnabled(false);
		// setColor clears every category highlight before the default type 2 tile is marked.
		// setName is not called here, so the labels keep their layout text until a category is
		// tapped.
		setColor();type=2;need_zxm.setBackgroundResource(R.mipmap.need_item_on);
		// The province JSON is read from the app's cache path. When that text is empty, the list
		// is fetched from the server instead.
		String str=Tools.read("json", cthAppliction.getdzPath());
		if (StringUtils.isNotEmpty(str)) {
			jxdz(str);
		}else{
			getProvinces();
		}
		
	}

	/**
	 * The checks run in order, and the first failure shows a toast and stops. Nothing is posted
	 * until every check passes.
	 */
	public void deployNeed(View view){	//发布需求
		
		titlestr=title.getText().toString().trim();
		ratiostr=ratio.getText().toString().trim();
		contactstr=contact.getText().toString().trim();
		contactPhonestr=contactPhone.getText().toString().trim();
		moneystr=money.getText().toString().trim();
		industrystr=industry.getText().toString().trim();
		describestr=describe.getText().toString().trim();
		if (provinces==null) {
			showToast(getString(R.string.nocity));
		}else if (!StringUtils.isNotEmpty(titlestr)) {
			showToast(tv1.getText()+getString(R.string.need_mark_no));
		}else if (type !=3&&!StringUtils.isNotEmpty(ratiostr)&&isShow1) {
			showToast(tv2.getText()+getString(R.string.need_mark_no));
		}else if (!StringUtils.isNotEmpty(moneystr)&&isShow2) {
			showToast(tv3.getText()+getString(R.string.need_mark_no));
		}else if (!StringUtils.isNotEmpty(industrystr)) {
			showToast(tv4.getText()+getString(R.string.need_mark_no));
		}else if (!StringUtils.isNotEmpty(describestr)) {
			showToast(getString(R.string.need_mark_nodescribe));
		}else if (!StringUtils.isNotEmpty(contactstr)) {
			showToast(getString(R.string.need_mark_nocontact));
		}else if (!StringUtils.isNotEmpty(contactPhonestr)) {
			showToast(getString(R.string.need_mark_nocontactPhone));
		}else if (contactPhonestr.length()!=11) {
			showToast("手机格式错误");
		}
		else {
			// Optional pairs are city_Id only with a chosen city, ratio only with isShow1 and
			// money only with isShow2. For type 3, an empty ratio is therefore still sent.
			List<NameValuePair> paramsList=new ArrayList<>();
			paramsList.add(new BasicNameValuePair( "type", String.valueOf(type)));	
			paramsList.add(new BasicNameValuePair( "provinces_Id", provinces.getProvinces_Id()));	
			// userId falls back to an empty string when none is saved.
			paramsList.add(new BasicNameValuePair( "userId", sharedPreferences.getString(PublicParam.USERID,"")));	
			if (city!=null)paramsList.add(new BasicNameValuePair( "city_Id", city.getCity_Id()));	
			paramsList.add(new BasicNameValuePair( "photo", getPhoto()));	
			paramsList.add(new BasicNameValuePair( "title", titlestr));	
			if (isShow1)paramsList.add(new BasicNameValuePair( "ratio", ratiostr));	
			paramsList.add(new BasicNameValuePair( "contact", contactstr));	
			paramsList.add(new BasicNameValuePair( "contactPhone", contactPhonestr));	
			if (isShow2)paramsList.add(new BasicNameValuePair( "money", moneystr));	
			paramsList.add(new BasicNameValuePair( "industry", industrystr));	
			paramsList.add(new BasicNameValuePair( "description", describestr));	
			HttpUtils.getInstance().doPost(this, METHOD2, paramsList, new HttpRequestCallBack() {
				@Override
				public void onSuccess(JSONObject response) {
					// A successful post closes the activity.
					showToast("成功了");
					finish();
				}
				
				@Override
				public void onFailed(JSONObject response) {
					showToast(response.optString("message"));
				}
				
				@Override
				public void onTimeout() {
					showToast(getString(R.string.timeout));
				}
			});
		}
	
	}
	
	/**
	 * For example, photostr1 "a.jpg", photostr2 ",b.jpg" and an empty photostr3 give
	 * "a.jpg,b.jpg". A slot with an empty name adds nothing, and the result stays in the photostr
	 * field.
	 */
	public String getPhoto() {
		if (StringUtils.isNotEmpty(photostr1)) {
			photostr=photostr1;
		}
		if (StringUtils.isNotEmpty(photostr2)) {
			photostr=photostr+photostr2;
		}
		if (StringUtils.isNotEmpty(photostr3)) {
			photostr=photostr+photostr3;
		}
		return photostr;
	}

	/**
	 * Every category handler follows the same steps: clear the highlights, set the type code,
	 * reset the form and highlight the tapped tile. setName reads type, so type must be set before
	 * it is called.
	 */
	public void onZxm(View view){
		setColor();
		type=2;
		setName();
		need_zxm.setBackgroundResource(R.mipmap.need_item_on);
	}
	public void onZcd(View view){
		setColor();
		type=3;
		setName();
		need_zcd.setBackgroundResource(R.mipmap.need_item_on);
	}
	public void onZsj(View view){
		setColor();
		type=4;
		setName();
		need_zsj.setBackgroundResource(R.mipmap.need_item_on);
	}
	public void onZr(View view){
		setColor();
		type=5;
		setName();
		need_zr.setBackgroundResource(R.mipmap.need_item_on);
	}
	public void onZq(View view){
		setColor();
		type=6;
		setName();
		need_zq.setBackgroundResource(R.mipmap.need_item_on);
	}
	public void onOther(View view){
		setColor();
		type=8;
		setName();
		need_other.setBackgroundResource(R.mipmap.need_item_on);
	}
	public void setColor(){
		need_zxm.setBackgroundResource(R.mipmap.need_item);
		need_zcd.setBackgroundResource(R.mipmap.need_item);
		need_zsj.setBackgroundResource(R.mipmap.need_item);
		need_zr.setBackgroundResource(R.mipmap.need_item);
		need_zq.setBackgroundResource(R.mipmap.need_item);
		need_other.setBackgroundResource(R.mipmap.need_item);
	}
	/**
	 * All seven text fields are cleared first, so switching category discards typed input. Types
	 * other than 2 hide rl1 and rl2 and leave tv3 unchanged. Type 3 keeps isShow1 true, so ratio
	 * is still posted even though its row is hidden. An unlisted type only clears the fields.
	 */
	public void setName() {
		title.setText("");ratio.setText("");contact.setText("");contactPhone.setText("");
		money.setText("");industry.setText("");describe.setText("");
		switch (type) {
		case 2:
			rl1.setVisibility(View.VISIBLE);rl2.setVisibility(View.VISIBLE);
			isShow1=true;isShow2=true;tv1.setText(getString(R.string.need_item_notitle));
			tv2.setText(getString(R.string.need_item_noratio));tv3.setText(getString(R.string.need_item_nomoney));
			tv4.setText(getString(R.string.need_item_noindustry));
			break;
		case 3:
			rl1.setVisibility(View.GONE);isShow1=true;rl2.setVisibility(View.GONE);isShow2=false;
			tv1.setText("孵化器");tv2.setText(getString(R.string.need_item_noratio));tv4.setText(getString(R.string.need_item_nodq));
			break;
		case 4:
			rl1.setVisibility(View.GONE);isShow1=false;rl2.setVisibility(View.GONE);isShow2=false;
			tv1.setText(getString(R.string.need_item_notitle));tv4.setText(getString(R.string.need_item_nodq));
			break;
		case 5:
			rl1.setVisibility(View.GONE);isShow1=false;rl2.setVisibility(View.GONE);isShow2=false;
			tv1.setText(getString(R.string.nozw));tv4.setText(getString(R.string.nors));
			break;
		case 6:
			rl1.setVisibility(View.GONE);isShow1=false;rl2.setVisibility(View.GONE);isShow2=false;
			tv1.setText(getString(R.string.notzs));tv4.setText(getString(R.string.notgje));
			break;
		case 8:
			rl1.setVisibility(View.GONE);isShow1=false;rl2.setVisibility(View.GONE);isShow2=false;
			tv1.setText(getString(R.string.nonc));tv4.setText(getString(R.string.need_item_nodq));
			break;

		default:
			break;
		}
	}

	private static String METHOD3="getProvinces.do";
	private static String METHOD4="getCity.do";
	
	/**
	 * Expects an object whose result.List is an array of provinces, each with a citys array. Gson
	 * parses the list, and each province then gets the citys of the JSON element at the same
	 * index, which relies on both keeping one order. A JSONException is printed, possibly after
	 * provincesList was already set, and the popup is rebuilt only on success.
	 */
	private void jxdz(String str) {
		try {
			JSONObject json=new JSONObject(str);
			provincesList=GsonUtil.getInstance().fromJson(json.getJSONObject("result").getJSONArray("List").toString(), new TypeToken<List<Provinces>>(){}.getType());
			for (int i = 0; i < provincesList.size(); i++) { 
				JSONArray jsonArray=json.getJSONObject("result").getJSONArray("List").getJSONObject(i).getJSONArray("citys");
				List<City> citys=GsonUtil.getInstance().fromJson(jsonArray.toString(), new TypeToken<List<City>>(){}.getType());
				provincesList.get(i).setCitys(citys);
			}
			citysWindow=new CitysPopupWindow(this, provincesList, new PopListener() {
				
				@Override
				public void onSuccess(BaseEntity provincesBase, BaseEntity cityBase) {
					provinces=(Provinces) provincesBase;
					city=(City) cityBase;
					titleBtRight.setText(provinces.getProvinces_Name()+(city!=null? "-"+city.getCityName():""));
					
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * With flag true, shows the subtype's name and stores it; with flag false, shows a fixed
	 * string and leaves subtype as it was.
	 */
	private void setText(Subtype subtype2,boolean flag){
		if (flag) {
			need_subType.setText(subtype2.getName());
			this.subtype=subtype2;
		}else{
			need_subType.setText(getResources().getString(R.string.deploy_need_fe));
		}
		isOK=true;isOUT=flag;
	}
	
	/**
	 * The menu is dismissed first for either button. The camera writes to userPhoto.jpg at the
	 * external storage root under request 1, and the gallery uses request 2. Both results are sent
	 * on to cropping as request 3.
	 */
	private View.OnClickListener itemsOnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "userPhoto.jpg")));
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_pick_photo:
				Intent intent2=new Intent(Intent.ACTION_PICK,null);
				intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent2, 2);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * The keyboard is hidden before the photo menu opens. photoSlot records the slot that the next
	 * image fills.
	 */
	public void onPhoto(View view){
		hideKeyboard();
		menuWindow.showAtLocation(main, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		switch (view.getId()) {
		case R.id.need_photo1:
			photoSlot=1;
			break;
		case R.id.need_photo2:
			photoSlot=2;
			break;
		case R.id.need_photo3:
			photoSlot=3;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 camera, 2 gallery pick, 3 crop result, 4 subtype choice.
		switch (requestCode) {
		case 1:
			// The camera wrote to the same file that was passed as EXTRA_OUTPUT, so the photo is
			// read back from there and sent to cropping. Any other result returns without calling
			// super.
			if (resultCode==RESULT_OK) {
				File temp=new File(Environment.getExternalStorageDirectory()+"/userPhoto.jpg");
				startActivityForResult(BitmapUtil.startPhotoZoom(Uri.fromFile(temp)), 3);
				break;
			}
			return;
		case 2:
			// When no data comes back, nothing is cropped.
			if (data!=null) {
				startActivityForResult(BitmapUtil.startPhotoZoom(data.getData()), 3);
			}

			break;
		case 3:
			if (data!=null) {
				setPicToView(data);
			}
			break;
		case 4:
			if (data==null) break;
			// The index extra must be a decimal string within listSelect's range; otherwise
			// Integer.parseInt or get throws.
			subtype=listSelect.get(Integer.parseInt(data.getStringExtra("index")));
			need_subType.setText(subtype.getName());
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The crop result carries its bitmap under the data extra. Without extras, nothing happens.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras=picdata.getExtras();
		if (extras!=null) {
			Bitmap photo=extras.getParcelable("data");
			@SuppressWarnings("deprecation")
			Drawable drawable=new BitmapDrawable(photo);
			setPhoto(photo,drawable);
		}
		
	}
	
	private static String METHOD="getSubType.do";

	public void setPhoto(final Bitmap photo,final Drawable drawable){
		// The slot is taken when the upload starts, so the result goes to that slot even if
		// another one is chosen meanwhile. It stays unclickable until this upload answers.
		final int slot=photoSlot;
		// Any slot other than 1 or 2, including the initial 0, lands in the third button.
		if (slot==1) {
			need_photo1.setText(getString(R.string.need_mark_photoloader));
			need_photo1.setClickable(false);
			need_photo1.setBackgroundDrawable(drawable);
		}else if (slot==2) {
			need_photo2.setText(getString(R.string.need_mark_photoloader));
			need_photo2.setClickable(false);
			need_photo2.setBackgroundDrawable(drawable);
		}else {
			need_photo3.setText(getString(R.string.need_mark_photoloader));
			need_photo3.setClickable(false);
			need_photo3.setBackgroundDrawable(drawable);
		}
		HttpUtils.getInstance().uploadImage(this, METHOD1, photo, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A successful upload on a slot reveals the next button, so the slots open one
					// after another. Each returned name is stored with the comma rule that
					// getPhoto relies on.
					if (slot==1) {
						need_photo2.setVisibility(View.VISIBLE);
						photostr1=response.getJSONObject("result").getString("photoName");
						need_photo1.setClickable(true);need_photo1.setText("");
					}else if (slot==2) {
						need_photo2.setBackgroundDrawable(drawable);
						need_photo3.setVisibility(View.VISIBLE);
						photostr2=","+response.getJSONObject("result").getString("photoName");
						need_photo2.setClickable(true);need_photo2.setText("");
					}else {
						need_photo3.setBackgroundDrawable(drawable);
						photostr3=","+response.getJSONObject("result").getString("photoName");
						need_photo3.setClickable(true);need_photo3.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(JSONObject response) {
				// On failure the button shows the failure text and becomes clickable again. Any
				// earlier name for that slot stays in place and is still posted.
				Button bt=slot==1?need_photo1:slot==2?need_photo2:need_photo3;
				bt.setText(getString(R.string.need_mark_photofell));
				bt.setClickable(true);
			}

			@Override
			public void onTimeout() {
				// On timeout the first button shows the timeout text, while the other two show the
				// failure text.
				if (slot==1) {
					need_photo1.setText(getString(R.string.timeout));
					need_photo1.setClickable(true);
				}else if (slot==2) {
					need_photo2.setText(getString(R.string.need_mark_photofell));
					need_photo2.setClickable(true);
				}else {
					need_photo3.setText(getString(R.string.need_mark_photofell));
					need_photo3.setClickable(true);
				}
				
			}
		});
	}
	
	/**
	 * Posts an empty parameter list. On success the whole response goes to jxdz, which reads
	 * result.List from it.
	 */
	public void getProvinces() {
		HttpUtils.getInstance().doPost(this, METHOD3, new ArrayList<NameValuePair>(), new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				jxdz(response.toString());
			}
			
			@Override
			public void onFailed(JSONObject response) {
				try {
					// getString throws when message is missing; the exception is printed and no
					// toast appears.
					showToast(response.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onTimeout() {
				showToast(getResources().getString(R.string.timeout));
			}
		});
	}

}
