/*
 * Shows either the logged-in user's card with a logout entry, or a login entry, depending on
 * whether MainActivity.id is non-empty. refresh runs on every resume, and whenever the pager makes
 * the page visible after its views exist. Name, gxqm and photo come from MainActivity's static
 * fields. The photo is reloaded only on a new view's first refresh or when
 * MainActivity.is_change_uf is set.
 */
package com.telradex.cth.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的：登录用户的头像、昵称、签名和各入口，点击由MainActivity处理（android:onClick）
 */
public class MeFragment extends Fragment {
	private View me_user, me_login, me_logout;
	private ImageView me_userPhoto;
	private TextView me_userName, me_gxqm;
	/** 新建的页面还没有显示头像 */
	private boolean photoShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		me_user = view.findViewById(R.id.me_user);
		me_login = view.findViewById(R.id.me_login);
		me_logout = view.findViewById(R.id.me_logout);
		me_userPhoto = (ImageView) view.findViewById(R.id.me_userPhoto);
		me_userName = (TextView) view.findViewById(R.id.me_userName);
		me_gxqm = (TextView) view.findViewById(R.id.me_gxqm);
		// Reset with each new view, so the new ImageView gets the photo at least once.
		photoShown = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// me_user is null before onCreateView, and the pager can call this early.
		if (isVisibleToUser && me_user != null) {
			refresh();
		}
	}

	/**
	 * 按登录状态显示
	 */
	private void refresh() {
		boolean login = StringUtils.isNotEmpty(MainActivity.id);
		me_user.setVisibility(login ? View.VISIBLE : View.GONE);
		me_logout.setVisibility(login ? View.VISIBLE : View.GONE);
		me_login.setVisibility(login ? View.GONE : View.VISIBLE);
		if (login) {
			me_userName.setText(MainActivity.userName);
			me_gxqm.setText(MainActivity.gxqm);
			// Clearing the shared flag here means one refresh uses up the change. The image URL is
			// PublicParam.photoUrl followed by the stored photo value.
			if (MainActivity.is_change_uf || !photoShown) {
				MainActivity.is_change_uf = false;
				photoShown = true;
				ImageLoader.getInstance().displayImage(PublicParam.photoUrl + MainActivity.photo,
						me_userPhoto, StringUtils.getUserPhotoOptions());
			}
		}
	}
}
