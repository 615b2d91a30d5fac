/*
 * Only inflates the home layout and holds no state or code of its own. Changing its behaviour
 * means changing the layout or the hosting activity.
 */
package com.telradex.cth.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telradex.cth.R;

/**
 * 首页：分类按钮和发布按钮，点击由MainActivity处理（android:onClick）
 */
public class HomeFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
}
