/*
 * Shows the signed-in user's photo, name and signature from shared preferences, and lets the user
 * replace the photo. changeTx opens a popup whose buttons start the camera (request 1) or the
 * gallery (request 2). Both results go to a crop intent (request 3), and the cropped bitmap is
 * rounded, shown, then uploaded by setPhoto, which stores the server's file name in photostr. The
 * title's right button then either saves that name to the profile with save() or calls remove().
 * Name and signature are edited in EditeActivity and re-read in onStart when the user comes back.
 */
package com.telradex.cth.activity;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.utils.BitmapUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.view.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity{

	/**
	 * Endpoint that save posts the uploaded photo name and user id to; METHOD1 is the upload
	 * endpoint used by setPhoto.
	 */
	public static String METHOD="update.do";
	private static String METHOD1 = "saveImgA.do";
	private ImageView info_userPhoto;
	private TextView info_userName;
	private TextView info_gxqm;
	private SharedPreferences sharedPreferences;
	Button titleBtRight;
	/**
	 * Server-side file name from the last successful upload; it stays null until then, and being
	 * non-empty is what makes the title button save instead of remove.
	 */
	private String photostr;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// Must be loaded before init, since init reads the stored photo name to build the avatar
		// URL.
		sharedPreferences =	getSharedPreferences(PublicParam.FILE_NAME, MODE_PRIVATE);
		init();
	}
	SelectPicPopupWindow menuWindow;
	public void init()
	{
		setDeployInfo(getString(R.string.info));
		titleBtRight = (Button) findViewById(R.id.titleBtRight);
		titleBtRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onTitleBtRight(titleBtRight);
				
			}
		});
		info_userPhoto = (ImageView) findViewById(R.id.info_userPhoto);
		info_userName = (TextView) findViewById(R.id.info_userName);
		info_gxqm = (TextView) findViewById(R.id.info_gxqm);
		
		// The avatar URL is photoUrl joined with the photo name that save stores after a
		// successful update.
		ImageLoader.getInstance().displayImage(PublicParam.photoUrl
				+sharedPreferences.getString(PublicParam.PHOTO,""),info_userPhoto,StringUtils.getUserPhotoOptions());
		
	}
	protected void onStart()
	{
		super.onStart();
		// Set in onStart rather than init so that a name or signature changed in EditeActivity
		// shows when this screen resumes.
		info_userName.setText(sharedPreferences.getString(PublicParam.USERNAME, ""));
		info_gxqm.setText(sharedPreferences.getString(PublicParam.GXQM, ""));
		
	}
	// 为弹出窗口实现监听类  
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){  
  
        public void onClick(View v) {  
            // The popup is dismissed first so it closes whichever button was pressed, including
            // ones the switch ignores.
            menuWindow.dismiss();  
            switch (v.getId()) {  
                // 拍照
                case R.id.btn_take_photo:
                	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                	// The camera writes the full image to userPhoto.png on external storage;
                	// onActivityResult case 1 rebuilds the same path, so the two names must stay
                	// equal.
                	openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, 
                			Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"userPhoto.png")));
                	startActivityForResult(openCameraIntent, 1);
				break; 
                case R.id.btn_pick_photo:  
                Intent intent = new Intent(Intent.ACTION_PICK, null); 
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");   
				startActivityForResult(intent,2);
                	break;  
                default:  
                    break;  
            }         
        }  
  
    };  
      
    public void changeTx(View v){
    	menuWindow = new SelectPicPopupWindow(this, itemsOnClick);  
        // Anchored to the root view R.id.main and placed at the bottom, horizontally centred.
        menuWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM  
                | Gravity.CENTER_HORIZONTAL, 0, 0);  
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	 	// Request codes: 1 is camera, 2 is gallery, 3 is crop. Case 1 ignores data because the
	 	// image is already in the file, once the camera reports a photo taken.
	 	switch (requestCode) {
		case 1:
			// A cancelled or failed capture stops here, so no crop is started for a stale file.
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(Environment.getExternalStorageDirectory() + "/userPhoto.png");
			startActivityForResult(BitmapUtil.startPhotoZoom(Uri.fromFile(temp)),3);
			break;
		case 2:
			if(data!=null)
			{
				// The gallery's content Uri is handed straight to the crop intent; a null result
				// means nothing was picked.
				startActivityForResult(BitmapUtil.startPhotoZoom(data.getData()), 3);
			}
			break;
		case 3:
			if (data != null) 
			{
				setPicToView(data);  
			} 
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setPicToView(Intent picdata) 
	{
		Bundle bundle = picdata.getExtras();  
        if (bundle != null) 
        {  
             // The crop returns the image as a Bitmap in the "data" extra; it is rounded before
             // display, so the rounded bitmap is also what gets uploaded.
             Bitmap photo = BitmapUtil.toRoundBitmap((Bitmap) bundle.getParcelable("data")); 
             Drawable drawable =new  BitmapDrawable(photo);  
            info_userPhoto.setImageDrawable(drawable);
            setPhoto(photo,drawable);
        }  
	}
	
	public void  goUserName(View v)
	{
		// isUser true marks a name edit, while goGxqm passes false for the signature; the current
		// text is passed as the hint.
		startActivity(new Intent(this, EditeActivity.class).
				putExtra("hint", info_userName.getText().toString()).putExtra("isUser", true).
				putExtra("id",sharedPreferences.getString(PublicParam.USERID, "")));
	}
	public void goGxqm(View v)
	{
		startActivity(new Intent(this, EditeActivity.class).
				putExtra("hint", info_gxqm.getText().toString()).putExtra("isUser", false).
				putExtra("id", sharedPreferences.getString(PublicParam.USERID, "")));
	}
	
	public void setPhoto(Bitmap photo,Drawable drawable)
	{
		// Prevents a second upload while one is running; timeout, failure and a parsed success
		// each make it clickable again.
		info_userPhoto.setClickable(false);
		HttpUtils.getInstance().uploadImage(this, METHOD1, photo, new HttpRequestCallBack()
		{
			
			@Override
			public void onTimeout()
			{
				showToast(getString(R.string.timeout));
				info_userPhoto.setClickable(true);
			}
			
			@Override
			public void onSuccess(JSONObject response)
			{
				try
				{
					// The server's name for the stored image is read from result.photoName and
					// kept for save.
					photostr = response.getJSONObject("result").getString("photoName");
					showToast(getString(R.string.need_mark_photook));
					info_userPhoto.setClickable(true);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onFailed(JSONObject response)
			{
				showToast(response.toString());
				info_userPhoto.setClickable(true);
			}
		});
	}
	
	public void onTitleBtRight(View v)
	{
		if(StringUtils.isNotEmpty(photostr)){
			save();
		}else{
			remove();
		}
	}
	
	
	
	public void save(){
		List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("photo", photostr));
		paramsList.add(new BasicNameValuePair("id", sharedPreferences.getString(PublicParam.USERID, "")));
		HttpUtils.getInstance().doPost(this, METHOD, paramsList, new HttpRequestCallBack() {
			
			@Override
			public void onTimeout() {
				showToast(getString(R.string.timeout));
			}
			
			@Override
			public void onSuccess(JSONObject response) {
		
		            	showToast("修改成功");
		            	SharedPreferences.Editor editor = sharedPreferences.edit();
		 				// The new photo name is persisted only after the server accepts the
		 				// update, so init shows it next time; is_change_uf tells MainActivity its
		 				// user data changed.
		 				editor.putString(PublicParam.PHOTO,photostr);
		            	editor.commit();
		            	remove();
		            	MainActivity.is_change_uf = true;
		            
			}
			
			@Override
			public void onFailed(JSONObject response) {
				showToast("修改失败");
			}
		});
	}
	
}
