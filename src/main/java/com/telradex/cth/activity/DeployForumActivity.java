/*
 * Lets the user post forum text with up to three images. Tapping a slot button runs onPhoto, which
 * records photoSlot and opens a picker. The picker starts the camera (request 1), which writes
 * userPhoto.png to external storage, or the gallery (request 2). Both results go through a crop
 * (request 3, built by BitmapUtil.startPhotoZoom), and the cropped bitmap is previewed in the slot
 * and uploaded to saveImgA.do. The photo name the server returns is kept per slot, and the title
 * button posts the text, the userId and the names joined by getPhoto to setForum.do.
 */
package com.telradex.cth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telradex.cth.R;
import com.telradex.cth.utils.BitmapUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.view.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeployForumActivity extends BaseActivity {
	private String forum;
	/**
	 * Three slot buttons, each showing its image as background; a later slot is made visible only
	 * after the previous one uploads successfully.
	 */
	private Button forum_bt1, forum_bt2, forum_bt3;
	private EditText forum_et;
	private static String METHOD = "setForum.do";// 发布论坛
	private static String METHOD1 = "saveImgA.do";// 上传图片
	private SharedPreferences sharedPreferences;
	SelectPicPopupWindow menuWindow;
	/**
	 * photoSlot is the target image slot (1 to 3), set in onPhoto. It is read again when the crop
	 * returns and its upload starts.
	 */
	private int photoSlot = 0;
	/**
	 * photostr1 to photostr3 hold the server photo name of each slot, with slots 2 and 3 stored
	 * with a leading comma; photostr is the joined value built by getPhoto.
	 */
	private String photostr, photostr1, photostr2, photostr3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deploy_forum);
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME,
				Activity.MODE_PRIVATE);
		init();
	}

	public void init() {
		// 设置标题
		setDeploy("发布论坛");
		titleBtRight.setText(getResources().getString(R.string.send));
		titleBtRight.setVisibility(View.VISIBLE);
		forum_bt1 = (Button) findViewById(R.id.forum_bt1);
		forum_bt2 = (Button) findViewById(R.id.forum_bt2);
		forum_bt3 = (Button) findViewById(R.id.forum_bt3);
		forum_et = (EditText) findViewById(R.id.forum_et);
	}

	/**
	 * 右按钮
	 */
	public void onTitleBtRight(View v) {
		// Nothing is validated here; the text and the joined photo names are sent as they are.
		forum = forum_et.getText().toString().trim();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("userId", sharedPreferences
				.getString(PublicParam.USERID, "")));
		paramsList.add(new BasicNameValuePair("forum_photos", getPhoto()));
		paramsList.add(new BasicNameValuePair("content", forum));
		HttpUtils.getInstance().doPost(this, DeployForumActivity.METHOD,
				paramsList, new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						showToast("发布成功");
						finish();
					}

					@Override
					public void onFailed(JSONObject jsonObject) {
						// optString gives an empty text instead of throwing when the response has
						// no message.
						showToast(jsonObject.optString("message"));
					}

					@Override
					public void onTimeout() {
						showToast(getString(R.string.timeout));
					}
				});
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view has focus, and a view may have no window token,
		// so both are checked before hiding.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 图片
	 */
	public void onPhoto(View v) {
		hideKeyboard();
		// The slot recorded below is the one the crop result later uploads into; a click from any
		// other view leaves the previous photoSlot unchanged.
		menuWindow.showAtLocation((View) findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		switch (v.getId()) {
		case R.id.forum_bt1:
			photoSlot = 1;
			break;
		case R.id.forum_bt2:
			photoSlot = 2;
			break;
		case R.id.forum_bt3:
			photoSlot = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * 获取图片
	 */
	public String getPhoto() {
		// Slots 2 and 3 already start with a comma, so plain concatenation gives a comma list, for
		// example "a.png" and ",b.png" become "a.png,b.png".
		if (StringUtils.isNotEmpty(photostr1)) {
			photostr = photostr1;
		}
		if (StringUtils.isNotEmpty(photostr2)) {
			photostr += photostr2;
		}
		if (StringUtils.isNotEmpty(photostr3)) {
			photostr += photostr3;
		}

		return photostr;

	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Request code 1 is the camera and 2 the gallery; onActivityResult switches on these
			// codes.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its image to userPhoto.png on external storage instead of
				// returning it, which is why case 1 reads that file back.
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"userPhoto.png")));
				startActivityForResult(intentFromCapture, 1);
				break;
			case R.id.btn_pick_photo:
				// 从相册中去获取
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				// 设置数据来源与图片类型，所有类型则写 "image/*"
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intentFromGallery, 2);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// 取得返回的Uri,基本上选择照片的时候返回的是以Uri形式，但是在拍照中有得机子呢Uri是空的，所以要特别注意
			if (data != null) {
				// A null result intent from the gallery is ignored, so nothing is cropped.
				startActivityForResult(BitmapUtil.startPhotoZoom(data.getData()), 3);
			}
			break;
		case 1:
			// 调用相机拍照时
			if (resultCode != RESULT_OK) {
				return;
			}
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/userPhoto.png");
			startActivityForResult(BitmapUtil.startPhotoZoom(Uri.fromFile(temp)), 3);
			break;
		case 3:
			// 取得裁剪后的图片
			if (data != null) {
				// A null crop result intent is ignored.
				setPicToView(data);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// The cropped bitmap under the "data" extra serves both as the slot preview and as the
		// upload; without extras nothing happens.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Drawable drawable = new BitmapDrawable(
					(Bitmap) bundle.getParcelable("data"));
			setPhoto((Bitmap) bundle.getParcelable("data"), drawable);
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param photo
	 */
	public void setPhoto(Bitmap photo, final Drawable drawable) {
		// Any photoSlot other than 1 or 2 goes to slot 3. The slot is disabled and shows the
		// loading text until the upload answers, whose result goes to this same slot.
		final int slot = photoSlot;
		if (slot == 1) {
			forum_bt1.setText(getString(R.string.need_mark_photoloader));
			forum_bt1.setClickable(false);
			forum_bt1.setBackgroundDrawable(drawable);
		} else if (slot == 2) {
			forum_bt2.setText(getString(R.string.need_mark_photoloader));
			forum_bt2.setClickable(false);
			forum_bt2.setBackgroundDrawable(drawable);
		} else {
			forum_bt3.setText(getString(R.string.need_mark_photoloader));
			forum_bt3.setClickable(false);
			forum_bt3.setBackgroundDrawable(drawable);
		}
		// The callbacks use the captured slot rather than photoSlot, because the user may tap
		// another slot before this upload answers.
		HttpUtils.getInstance().uploadImage(this,
				DeployForumActivity.METHOD1, photo,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						System.out.println("response:" + jsonObject.toString());
						try {
							// A successful slot 1 reveals slot 2 and a successful slot 2 reveals
							// slot 3, so slots fill in order. Each stores result.photoName, clears
							// the loading text and unlocks its button.
							if (slot == 1) {
								forum_bt2.setVisibility(View.VISIBLE);
								photostr1 = jsonObject
										.getJSONObject("result").getString(
												"photoName");
								forum_bt1.setClickable(true);
								forum_bt1.setText("");
							} else if (slot == 2) {
								forum_bt2.setBackgroundDrawable(drawable);
								forum_bt3.setVisibility(View.VISIBLE);
								photostr2 = ","
										+ jsonObject.getJSONObject("result")
												.getString("photoName");
								forum_bt2.setClickable(true);
								forum_bt2.setText("");
							} else {
								forum_bt3.setBackgroundDrawable(drawable);
								photostr3 = ","
										+ jsonObject.getJSONObject("result")
												.getString("photoName");
								forum_bt3.setClickable(true);
								forum_bt3.setText("");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure the slot shows the photo-failed text and can be tried again.
					@Override
					public void onFailed(JSONObject jsonObject) {
						Button bt = slot == 1 ? forum_bt1 : slot == 2 ? forum_bt2 : forum_bt3;
						bt.setText(getString(R.string.need_mark_photofell));
						bt.setClickable(true);
					}

					@Override
					public void onTimeout() {
						// Slot 1 shows the timeout text while slots 2 and 3 show the photo-failed
						// text; in every case the button becomes clickable again.
						if (slot == 1) {
							forum_bt1.setText(getString(R.string.timeout));
							forum_bt1.setClickable(true);
						} else if (slot == 2) {
							forum_bt2
									.setText(getString(R.string.need_mark_photofell));
							forum_bt2.setClickable(true);
						} else {
							forum_bt3
									.setText(getString(R.string.need_mark_photofell));
							forum_bt3.setClickable(true);
						}
					}
				});
	}
}
