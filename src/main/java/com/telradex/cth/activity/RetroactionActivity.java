/*
 * Feedback form that sends the trimmed text with the stored user id to setRet.do and sends nothing
 * when the text is empty. A success shows a toast and closes the screen, a failure shows the
 * server's message, and a timeout shows the timeout string.
 */
package com.telradex.cth.activity;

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
 * 意见反馈
 */
public class RetroactionActivity extends BaseActivity {
	
	/** 提交反馈 */
	private static String METHOD = "setRet.do";
	
	//变量
	private EditText retroaction_et;
	private SharedPreferences sharedPreferences;
	private String string;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retroaction);
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME, MODE_PRIVATE);
		init();
	}

	public void init() {
		setDeploy(getResources().getString(R.string.me_retroaction));
		retroaction_et = (EditText) findViewById(R.id.retroaction_et);
	}
	/*
	 * 上传数据
	 */
	public void setDate(View view) {
		// Because of the trim, input made only of whitespace counts as empty.
		string = retroaction_et.getText().toString().trim();
		if(StringUtils.isNotEmpty(string)){
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The stored user id is sent as userId, and an empty string is sent when it is
			// absent.
			list.add(new BasicNameValuePair("userId", sharedPreferences.getString(PublicParam.USERID, "")));
			list.add(new BasicNameValuePair("content", string));
			HttpUtils.getInstance().doPost(this, METHOD, list, new HttpRequestCallBack() {
				
				@Override
				public void onTimeout() {
					showToast(getString(R.string.timeout));
				}
				
				@Override
				public void onSuccess(JSONObject result) {
					showToast("成功");
					finish();
				}
				
				@Override
				public void onFailed(JSONObject result) {
					// optString gives an empty string when the response has no message key, so
					// this callback does not throw.
					showToast(result.optString("message"));
				}
			});
		}else{
			showToast("建议不能为空");
		}
		
	}
}
