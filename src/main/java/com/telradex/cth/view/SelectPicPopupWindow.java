/*
 * Builds a full-width, focusable popup from popup_select_pic with three buttons. The take-photo
 * and pick-photo buttons both report to the caller's single listener, which must dismiss the popup
 * itself. Cancel, or a release above pop_layout, dismisses it here.
 */
package com.telradex.cth.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telradex.cth.R;

/**
 * 选择图片弹出框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		Button btnTakePhoto = (Button) view.findViewById(R.id.btn_take_photo);
		Button btnPickPhoto = (Button) view.findViewById(R.id.btn_pick_photo);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		// 拍照、相册交给调用者处理（由调用者关闭）
		btnTakePhoto.setOnClickListener(itemsOnClick);
		btnPickPhoto.setOnClickListener(itemsOnClick);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 点击pop_layout以外的地方关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View pop = view.findViewById(R.id.pop_layout);
				// Only a finger release above pop_layout's top dismisses; every touch reaching the
				// root view is consumed by returning true.
				if (pop != null && event.getAction() == MotionEvent.ACTION_UP && event.getY() < pop.getTop()) {
					dismiss();
				}
				return true;
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// 0xb0000000 is black with alpha 0xb0, giving a translucent dark background.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
