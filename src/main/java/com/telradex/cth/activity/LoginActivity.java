/*
 * Logs the user in by phone number and SMS code. hqYzm checks for an 11-digit number, starts a
 * 60-second countdown on the code button and posts the number to getCode.do, keeping the returned
 * uuid. onLogin goes ahead only once a uuid exists and the phone field still holds the number the
 * code was requested for, then posts phone and code to vfPhone.do. A successful login writes the
 * user's id, name, photo, phone and "gxqm" to the shared preferences file, sets MainActivity.id
 * and closes the screen; failures and timeouts show a toast.
 */
package com.telradex.cth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.fragment.ForumFragment;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * @title LoginActivity.java
 * @package com.telradex.cth.activity
 */
public class LoginActivity extends BaseActivity{
	private TextView  login_mark;
	private Button  login_yzm_bt ;
	private EditText login_userPhone,login_yzm_et;
	/**
	 * userPhone is captured when a code is requested; uuid stays null or empty until getCode.do
	 * succeeds and serves only as the "code was requested" gate in onLogin.
	 */
	private String userPhone,yzm,uuid;
	private static String  YZM = "getCode.do",
							     LOGIN = "vfPhone.do";
	private SharedPreferences sharedPreferences;
	private TimeCount time;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        // 60 000 ms in total with a tick every 1000 ms, so the button counts down from about 60
        // seconds.
        time = new TimeCount(60000, 1000);
    }
	
	public void init(){
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME, 
		        Activity.MODE_PRIVATE);
		login_mark = (TextView) findViewById(R.id.login_mark);
		login_yzm_bt = (Button) findViewById(R.id.login_yzm_bt);
		login_userPhone = (EditText) findViewById(R.id.login_userPhone);
		login_yzm_et = (EditText) findViewById(R.id.login_yzm_et);
		String hint = getResources().getString(R.string.login_hint);
		// The span starts just after the "意" character and covers as many characters as
		// "《示例站用户协议》" has (9). For example, with "意" at index 4, fstart+1 = 5 and fend+1 = 14,
		// which colours characters 5 to 13. If "意" is absent, indexOf gives -1 and the span starts
		// at 0.
		int fstart = hint.indexOf("意");
		int fend = fstart + "《示例站用户协议》".length();
		SpannableStringBuilder style=new SpannableStringBuilder(hint);
		style.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), 
										fstart+1, fend+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		login_mark.setText(style);
		login_mark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, AActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void hqYzm(View view){
		userPhone = login_userPhone.getText().toString().trim();
		if (!StringUtils.isNotEmpty(userPhone)) {
			showToast(getResources().getString(R.string.marked_phone_null));
		}else if (userPhone.length() != 11) {
			showToast("手机格式错误");
		}else if (userPhone.length() != 11) {
			showToast(getResources().getString(R.string.marked_phone));
		}
		else {
			// The countdown starts before the request so the button is locked while the request is
			// in flight.
			time.start();
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("phone", userPhone));
			HttpUtils.getInstance().doPost(this, YZM, paramsList, new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						uuid = jsonObject.getJSONObject("result").getString("uuid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailed(JSONObject jsonObject) {
					// Cancelling the timer alone would leave the button disabled with its last
					// "秒后重试" text, so both are reset here to allow an immediate retry.
					try {
						time.cancel();
						login_yzm_bt.setClickable(true);
						login_yzm_bt.setText(getResources().getString(R.string.marked_verification));
						showToast(jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onTimeout() {
					time.cancel();
					login_yzm_bt.setClickable(true);
					login_yzm_bt.setText(getResources().getString(R.string.marked_verification));
					showToast(getResources().getString(R.string.timeout));
				}
			});
		}
	}
	
	/*计时器*/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			login_yzm_bt.setClickable(true);
			login_yzm_bt.setText(getResources().getString(R.string.marked_verification));
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			login_yzm_bt.setClickable(false);
			// Integer division drops the fraction; for example, 42 500 ms left shows "42秒后重试".
			login_yzm_bt.setText(millisUntilFinished /1000 + "秒后重试");
		}
	}
	
	public void over(View view){
		remove();
	}
	
	public void onLogin(View view){
		yzm = login_yzm_et.getText().toString().trim();
		// A uuid is set only by a successful hqYzm, which has already set userPhone, so the equals
		// call below runs on a non-null userPhone.
		if (!StringUtils.isNotEmpty(uuid)) {
			showToast(getResources().getString(R.string.marked_login1));
			return;
		}
		if (!userPhone.equals(login_userPhone.getText().toString().trim())) {
			showToast(getResources().getString(R.string.marked_login2));
			// Editing the number after requesting a code discards that request, so the user must
			// fetch a new code for the new number.
			uuid = "";
		}else if (userPhone.length() != 11) {
			showToast("手机格式错误");
		}else {
			// The server checks the code against the one it sent to this phone.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("userphone", userPhone));
			paramsList.add(new BasicNameValuePair("code", yzm));
			HttpUtils.getInstance().doPost(this, LOGIN, paramsList, new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						JSONObject jobj = jsonObject.getJSONObject("result");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(PublicParam.USERID, jobj.getString("id"));
						editor.putString(PublicParam.USERNAME, jobj.getString("userName"));
						editor.putString(PublicParam.PHOTO, jobj.getString("photo"));
						editor.putString(PublicParam.PHONE, jobj.getString("userPhone"));
						editor.putString(PublicParam.GXQM, jobj.getString("gxqm"));
						// Committed before finish() so MainActivity.onStart, which reloads these
						// keys, sees the logged-in user.
						editor.commit();

						// Also written straight to the static field that MainActivity's login
						// checks read.
						MainActivity.id = jobj.getString("id");
						/*登录成功的时候，让论坛重新获取数据*/
						ForumFragment.is_need_re = true;
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailed(JSONObject jsonObject) {
					try {
						showToast(jsonObject.getString("message"));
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
}
