/*
 * Shows the about text in the same activity_text layout, giving the title bar its title and a
 * visible back button.
 */
package com.telradex.cth.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.telradex.cth.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		setDeploy(getString(R.string.about_us));
		((TextView) findViewById(R.id.text_content)).setText(R.string.about_text);
	}
}
