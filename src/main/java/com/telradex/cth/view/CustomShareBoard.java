/*
 * Bottom popup with four share targets, using the Umeng social service. share decides from
 * PublicParam.shareStatus whether to show the board. Tapping a target closes the board, posts the
 * share to that platform and toasts the result. Each board keeps the activity it was built with,
 * for the share call and the toast.
 */
package com.telradex.cth.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telradex.cth.R;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享面板：微信、朋友圈、QQ、QQ空间
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private final Activity mActivity;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(PublicParam.DESCRIPTOR);

	/**
	 * 分享：shareStatus为"1"时打开分享面板，否则提示
	 */
	public static void share(Activity activity) {
		// Calling equals on "1" also handles a null status, which falls through to the toast.
		if ("1".equals(PublicParam.shareStatus)) {
			new CustomShareBoard(activity).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} else {
			ToastUtil.showLong(activity, "分享功能 马上就来");
		}
	}

	public CustomShareBoard(Activity activity) {
		super(activity);
		mActivity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		view.findViewById(R.id.share_wx).setOnClickListener(this);
		view.findViewById(R.id.share_circle).setOnClickListener(this);
		view.findViewById(R.id.share_qq).setOnClickListener(this);
		view.findViewById(R.id.share_qzone).setOnClickListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks from any other view id are ignored.
		if (id == R.id.share_wx) {
			performShare(SHARE_MEDIA.WEIXIN);
		} else if (id == R.id.share_circle) {
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (id == R.id.share_qq) {
			performShare(SHARE_MEDIA.QQ);
		} else if (id == R.id.share_qzone) {
			performShare(SHARE_MEDIA.QZONE);
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		// Dismissed first, so the popup is gone before the share interface opens.
		dismiss();
		mController.postShare(mActivity, platform, new UMSocialService.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				// Code 200 counts as success; any other code shows the failure toast.
				ToastUtil.showShort(mActivity, eCode == 200 ? "分享成功" : "分享失败");
			}
		});
	}
}
