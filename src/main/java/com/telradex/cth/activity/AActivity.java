/*
 * Shows the agreement text in the shared activity_text layout, with the title bar given a title
 * and a back button.
 */
package com.telradex.cth.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.telradex.cth.R;

/**
 * 用户协议
 */
public class AActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		setDeploy(getString(R.string.agreement));
		((TextView) findViewById(R.id.text_content)).setText(R.string.agreement_text);
	}
}
