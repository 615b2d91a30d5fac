/*
 * Lets the user change one text value, chosen by the "isUser" extra: the user name when true, the
 * "gxqm" value otherwise. The title bar's right button reads the trimmed text and posts it with
 * the "id" extra to update.do. On success it copies the text into the shared preferences file
 * under the matching key and closes the screen.
 */
package com.telradex.cth.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telradex.cth.R;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 编辑页面
 * @title EditeActivity.java
 * @package com.telradex.cth.activity
 */
public class EditeActivity extends BaseActivity{
	private EditText contentEdit;
	private String content;
	/**
	 * Endpoint path handed to HttpUtils.doPost; MainActivity posts to the same path.
	 */
	public static String METHOD = "update.do";
	private boolean isUser ;
	private SharedPreferences sharedPreferences ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edite);
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME, Activity.MODE_PRIVATE);
		init();
	}
	
	public void init(){
		setDeployInfo("编辑");
		contentEdit = (EditText) findViewById(R.id.str);
		contentEdit.setHint(getIntent().getStringExtra("hint"));
		// Defaults to false, so a caller that omits the extra edits "gxqm".
		isUser = getIntent().getBooleanExtra("isUser", false);
		if (isUser) {
			contentEdit.setMaxLines(6);
		}
	}
	
	public void onTitleBtRight(View view){
		content = contentEdit.getText().toString().trim();
		// Blank or whitespace-only input sends no request and goes to remove() instead.
		if (StringUtils.isNotEmpty(content)) {
			save();
		}else {
			remove();
		}
	}
	
	public void save(){
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("id", getIntent().getStringExtra("id")));
		// The server field name follows the same isUser switch used in onSuccess, so the field
		// sent and the preference key written always agree.
		if (isUser) {
			paramsList.add(new BasicNameValuePair("userName", content));
		}else {
			paramsList.add(new BasicNameValuePair("gxqm", content));
		}
		HttpUtils.getInstance().doPost(this, METHOD, paramsList, new HttpRequestCallBack() {
			
			@Override
			public void onTimeout() {
				showToast(getString(R.string.timeout));
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				showToast("修改成功");
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (isUser) {
					editor.putString(PublicParam.USERNAME, content);
				}else{
					editor.putString(PublicParam.GXQM, content);
				}
				// Committed before finish() so MainActivity.onStart, which reloads the user fields
				// from this file, sees the new value.
				editor.commit();
				finish();
			}
			
			@Override
			public void onFailed(JSONObject jsonObject) {
				showToast("修改失败");
			}
		});
	}
}
