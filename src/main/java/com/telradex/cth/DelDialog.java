/*
 * Shows a delete confirmation dialog. Only the positive button passes the position and tab given
 * to show back to the registered listener; the negative button just closes the dialog.
 */
package com.telradex.cth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 删除确认框，确认后把位置和标签页交回调用者
 */
public class DelDialog {
	private Context context;
	private OnDialogClickListener onDialogClickListener;

	public interface OnDialogClickListener {
		void onClick(int position, int tab);
	}

	public DelDialog(Context context) {
		this.context = context;
	}

	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public void show(final int position, final int tab) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.del_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is optional: with none set, confirming only closes the
						// dialog and has no other effect.
						if (onDialogClickListener != null) {
							onDialogClickListener.onClick(position, tab);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
