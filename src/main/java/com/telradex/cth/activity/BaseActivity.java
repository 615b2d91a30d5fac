/*
 * Base screen for the app's activities. It registers each instance with ActivityTack for its
 * lifetime and binds the shared title bar views whenever a layout is set. Both the left title
 * button and the Back key go to remove, which subclasses may override. The setDeploy family works
 * only after setContentView, because those methods use the views it looked up.
 */
package com.telradex.cth.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telradex.cth.ActivityTack;
import com.telradex.cth.R;
import com.telradex.cth.utils.ToastUtil;

/**
 * 页面基类：标题栏（title_bar）和返回
 */
public class BaseActivity extends FragmentActivity {
	public TextView titleTv, titleTvRight;
	public Button titleBtLeft, titleBtRight;
	private View titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Any of these lookups gives null when the layout has no title bar. Only the left button
		// is checked here, so the title setters below need layouts that include these views.
		titleLayout = findViewById(R.id.title_layout);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTvRight = (TextView) findViewById(R.id.titleTvRight);
		titleBtLeft = (Button) findViewById(R.id.titleBtLeft);
		titleBtRight = (Button) findViewById(R.id.titleBtRight);
		if (titleBtLeft != null) {
			titleBtLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove();
				}
			});
		}
	}

	/**
	 * 标题 + 返回
	 */
	public void setDeploy(String title) {
		titleTv.setText(title);
		titleBtLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题 + 返回 + 保存
	 */
	public void setDeployInfo(String title) {
		setDeploy(title);
		titleBtRight.setText(R.string.save);
		titleBtRight.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题 + 返回 + 右侧文字（地址）
	 */
	public void initTitle(String title, String right) {
		setDeploy(title);
		setAddress(right);
	}

	public void setAddress(String text) {
		titleTvRight.setVisibility(View.VISIBLE);
		// An empty text shows the choose_city prompt instead, so "" becomes that string while any
		// other text is shown as given.
		titleTvRight.setText(text.length() == 0 ? getString(R.string.choose_city) : text);
	}

	/**
	 * “我的”页面没有标题栏
	 */
	public void isMe(boolean me) {
		titleLayout.setVisibility(me ? View.GONE : View.VISIBLE);
	}

	/**
	 * 标题栏右按钮，由需要的页面覆盖
	 */
	public void onTitleBtRight(View view) {
	}

	public void showToast(String text) {
		ToastUtil.showShort(this, text);
	}

	public void remove() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; repeat events from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			remove();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
