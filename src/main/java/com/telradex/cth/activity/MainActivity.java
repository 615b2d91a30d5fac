/*
 * Hosts the app's three-page ViewPager (home, forum, me) along with the bottom icons and title bar
 * that follow the current page. User fields are static so other screens can read and set them.
 * onStart reloads them from the shared preferences file each time the screen becomes visible and,
 * when an id is present, reports the sign-in to MobclickAgent and posts the id with the JPush
 * registration id to update.do. Click handlers open other screens, several only when an id is set;
 * logout posts a request, clears the fields and preferences and returns to the home page. Back
 * must be pressed twice within two seconds to leave.
 */
package com.telradex.cth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.telradex.cth.ActivityTack;
import com.telradex.cth.R;
import com.telradex.cth.adapter.MyFragmentPagerAdapter;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.fragment.ForumFragment;
import com.telradex.cth.fragment.HomeFragment;
import com.telradex.cth.fragment.MeFragment;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 主页面
 * @title MainActivity.java
 * @package com.telradex.cth.activity
 */
public class MainActivity extends BaseActivity{
	private ViewPager mPager;//页卡内容 
	private ArrayList<Fragment> fragmentsList;
	private ImageView  home_btn,forum_btn,me_btn ;
	public Intent i;
		public static boolean is_change_uf = true;
	 //修改方法路径
		public static String METHOD = "update.do";
		private SharedPreferences sharedPreferences;
		/**
		 * Static copies of the stored user; an empty id means nobody is logged in, which the go*
		 * handlers and onTitleBtRight check.
		 */
		public static String id,userName,gxqm,phone,photo;
		 HomeFragment homeFragment;
		 MeFragment meFragment;
		 ForumFragment forumFragment;
		 String registrationId;
		 Context context = this;
		 /**
		  * True during the two-second window after a first back press.
		  */
		 boolean isExit = false;
		 Handler mHandler = new Handler(){
		 	public void handleMessage(Message msg){
		 		super.handleMessage(msg);
		 		// Any message ends the window; exit() is the only place that posts one, 2000 ms
		 		// after the first press.
		 		isExit = false;
		 	}
		 };
		 public static  String forumId;
		 public static Context getContext(){
			 return null;
		 }
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	       
	        setContentView(R.layout.activity_main);
	        // Set in onCreate, which runs before onStart, so save() in onStart has it.
	        registrationId = JPushInterface.getRegistrationID(this);
	        init();
	    }
		
		@Override
		protected void onStart() {
			  // Reloaded on every start, so values written by LoginActivity or EditeActivity
			  // before they finish appear when this screen returns; missing keys read as "".
			  sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME, Activity.MODE_PRIVATE);
			   id = sharedPreferences.getString(PublicParam.USERID, "");
			   userName = sharedPreferences.getString(PublicParam.USERNAME, "");
			   photo = sharedPreferences.getString(PublicParam.PHOTO, "");
			   gxqm = sharedPreferences.getString(PublicParam.GXQM, "");
			   phone = sharedPreferences.getString(PublicParam.PHONE, "");
			   if (StringUtils.isNotEmpty(id)) {
				   MobclickAgent.onProfileSignIn(id);
			   }
			   if (StringUtils.isNotEmpty(id)) {
				   // Sends the current id with this device's push registration id to update.do;
				   // the response is ignored.
				   save();
			   }
			super.onStart();
		}
		public void init(){
			setDeploy(getResources().getString(R.string.app_name));
			titleBtLeft.setVisibility(View.GONE);
			home_btn = (ImageView) findViewById(R.id.home_btn);
			forum_btn = (ImageView) findViewById(R.id.forum_btn);
			me_btn = (ImageView) findViewById(R.id.me_btn);
			forumFragment = new ForumFragment();
			homeFragment = new HomeFragment();
			meFragment = new MeFragment();
			
			fragmentsList = new ArrayList<Fragment>();
			// List order fixes the page indices used by onHome (0), onForum (1), onMe (2) and
			// changeColor.
			fragmentsList.add(homeFragment);
	        fragmentsList.add(forumFragment);
	        fragmentsList.add(meFragment);
	        
			mPager = (ViewPager) findViewById(R.id.mviewpager);
			
			mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList));
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Swipes reach changeColor through this listener; the tab handlers also call
					// it directly.
					changeColor(position);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
		
		/**
		 * 切换页面
		 * @param desTab
		 */
		private void changeView(int desTab)
		{
			// The second argument, true, animates the scroll.
			mPager.setCurrentItem(desTab,true);
		}
		
		public void onHome(View view){
			changeView(0);
			// Called explicitly because ViewPager reports no page selection when it is already on
			// the requested page, and the bar must still match.
			changeColor(0);
		}
		
		public void onForum(View view){
			changeView(1);
			changeColor(1);
		}
		
		public void onMe(View view){
			changeView(2);
			changeColor(2);
		}
		public void homeZxm(View view){
			// Each home category opens NeedsActivity with its own title and a type code from "2"
			// to "8".
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_zxm))
			.putExtra("type", "2"));
		}
		public void homeZcd(View view){
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_zcd))
			.putExtra("type", "3"));
		}
		public void homeZsj(View view){
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_zsj))
			.putExtra("type", "4"));
		}
		public void homeZr(View view){
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_zr))
			.putExtra("type", "5"));
		}
		public void homeZq(View view){
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_zq))
			.putExtra("type", "6"));
		}
		public void homeZhd(View view){
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_activity))
			.putExtra("type", "7"));
		}
		public void homeZother(View view){
			startActivity(new Intent(this, NeedsActivity.class)
			.putExtra("title", getResources().getString(R.string.home_other))
			.putExtra("type", "8"));
		}
		
		/**
		 * This login gate is shared by the deploy, collect, retroaction and forum-post entries: an
		 * empty id shows "请先登录" instead of opening the screen.
		 */
		public void goActivity(View view){
			if (StringUtils.isNotEmpty(id)) {
				startActivity(new Intent(this, DeployActivityActivity.class));
			}else{
				showToast("请先登录");
			}
		}
		
		public void goNeed(View view){
			if (StringUtils.isNotEmpty(id)) {
				startActivity(new Intent(this, DeployNeedActivity.class));
			}else{
				showToast("请先登录");
			}
		}
		
		public void goCollect(View view){
			if (StringUtils.isNotEmpty(id)) {
				startActivity(new Intent(this, CollectActivity.class));
			}else{
				showToast("请先登录");
			}
		}
		
		public void goRetroaction(View view){
			if (StringUtils.isNotEmpty(id)) {
				startActivity(new Intent(this, RetroactionActivity.class));
			}else{
				showToast("请先登录");
			}
		}
		
		public void goAbout(View view){
			startActivity(new Intent(this, AboutUsActivity.class));
		}
		
		public void onTitleBtRight(View vie){
			if (StringUtils.isNotEmpty(id)) {
				startActivity(new Intent(this, DeployForumActivity.class));
			}else{
				showToast("请先登录");
			}
		}

		public void goLogin(View view){
			startActivity(new Intent(this, LoginActivity.class));
		}
		
		public void goMD(View view){
			startActivity(new Intent(this, MyDeployActivity.class));
		}
		
		public void logout(View view){

			// Must run before the fields are cleared, because tuichujg reads the static id for its
			// request.
			tuichujg();
			  id = "";
			  userName = "";
			  phone = "";
			  photo = "";
			  gxqm = "";
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(PublicParam.USERID, "");
			editor.putString(PublicParam.USERNAME, "");
			editor.putString(PublicParam.PHONE, "");
			editor.putString(PublicParam.PHOTO, "");
			editor.putString(PublicParam.GXQM, "");
			editor.commit();
			changeView(0);
			changeColor(0);
			// Marks the forum for reload, as LoginActivity does on login.
			ForumFragment.is_need_re = true;
			is_change_uf = true;
		}
		public void tuichujg(){
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("id", id));
			// A fixed registrationId is sent here, not the one read from JPush.
			paramsList.add(new BasicNameValuePair("registrationId", "aaaaaaaaaa"));
			HttpUtils.getInstance().doPost(this, METHOD, paramsList, new HttpRequestCallBack() {
				
				@Override
				public void onTimeout() {
				}
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
				}
				
				@Override
				public void onFailed(JSONObject jsonObject) {
				}
			});
		}
		public void goUserInfo(View view){
			startActivity(new Intent(this, UserInfoActivity.class));
		}
		
		
		//切换标题和导航图标
		public void changeColor(int position){
			// Index 0 is home, 1 forum and 2 me. Only the forum page shows the right title button,
			// and page 2 hands the title bar to isMe(true) without setting titleTv; other values
			// change nothing.
			switch (position) {
				case 0:
					titleTv.setText(getResources().getString(R.string.app_name));
					isMe(false);
					titleBtRight.setVisibility(View.GONE);
					home_btn.setImageResource(R.mipmap.home_on);
					forum_btn.setImageResource(R.mipmap.forum);
					me_btn.setImageResource(R.mipmap.me);
					break;
				case 1:
					titleTv.setText(getResources().getString(R.string.main_forum));
					isMe(false);
					titleBtRight.setVisibility(View.VISIBLE);
					home_btn.setImageResource(R.mipmap.home);
					forum_btn.setImageResource(R.mipmap.forum_on);
					me_btn.setImageResource(R.mipmap.me);
					break;
				case 2:
					titleBtRight.setVisibility(View.GONE);
					isMe(true);
					home_btn.setImageResource(R.mipmap.home);
					forum_btn.setImageResource(R.mipmap.forum);
					me_btn.setImageResource(R.mipmap.me_on);
					break;
				default:
					break;
			}
		}
		  public interface onShareCallBack{
		  	void onShare(Forum forum);
		  }
			 public boolean onKeyDown(int keycode , KeyEvent event){
			 		// Only the first down event of a held key counts, so auto-repeat cannot supply
			 		// both presses.
			 		if((keycode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			 			exit();
			 			return true;
			 		}
					return super.onKeyDown(keycode, event);
			 }
			public void exit(){
				if (!isExit) {
					isExit = true;
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					// mHandler clears isExit after 2 s; a second press before then takes the else
					// branch.
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}else{
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					// Moves to the launcher before ActivityTack.getInstance().exit() runs.
					startActivity(i);
					ActivityTack.getInstance().exit();
				}
			}
			/**
			 * Posts to update.do with callbacks that do nothing, so neither success nor failure is
			 * shown to the user.
			 */
			public void save(){
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("id", id));
				paramsList.add(new BasicNameValuePair("registrationId", registrationId));
				HttpUtils.getInstance().doPost(this, METHOD, paramsList, new HttpRequestCallBack() {
					
					@Override
					public void onTimeout() {
					}
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
					}
					
					@Override
					public void onFailed(JSONObject jsonObject) {
					}
				});
			}
			
}
