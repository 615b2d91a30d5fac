/*
 * Shows the images named in the "imagename" extra as full-screen pager pages, each loaded from
 * PublicParam.photoUrl plus the name. onCreate first calls init, which creates the pager, the
 * counter, the view list and the image options. It then inflates one page per name, sizes its
 * image and starts an asynchronous load. ViewPagerAdapter serves those prebuilt views, a tap on
 * any page closes the activity, and the page listener keeps the "n/total" counter current.
 */
package com.telradex.cth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends Activity {

	private ViewPager viewpager;
	private TextView title;
	private ArrayList<View> views;
	/**
	 * Replaced by the intent's list in onCreate.
	 */
	private List<String> image_name = new ArrayList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options_bg;
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		image_name = getIntent().getStringArrayListExtra("imagename");
		// Must run before the loop, because views and options_bg are created in init.
		init();
		LayoutInflater lf = getLayoutInflater();
		for (int i = 0; i < image_name.size(); i++) {
			String url = PublicParam.photoUrl + image_name.get(i);
			View v = lf.inflate(R.layout.photoviewpageritem, null);
			ImageView image = (ImageView) v
					.findViewById(R.id.photoviewpageritem);
			// Sets the image height to the screen width.
			image.getLayoutParams().height = ViewUtil
					.getScreenWidth(PhotoViewerActivity.this);
			image.requestLayout();
			imageLoader.displayImage(url, image, options_bg);
			views.add(v);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					remove();
				}
			});
		}
		viewpager.setAdapter(new ViewPagerAdapter());
		// The "page" extra is 0-based and the counter is 1-based. For example, page 2 of 5 images
		// shows "3/5".
		viewpager.setCurrentItem(getIntent().getIntExtra("page", 0));
		title.setText((getIntent().getIntExtra("page", 0) + 1) + "/"
				+ image_name.size());
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}


	public void init() {
		viewpager = (ViewPager) findViewById(R.id.photoviewpager);
		title = (TextView) findViewById(R.id.photonumber);
		views = new ArrayList<View>();
		options_bg = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.mipmap.need_item_iv)
				.cacheInMemory(true).showImageOnLoading(R.mipmap.need_item_iv).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Adds and removes the same prebuilt views rather than creating new ones. isViewFromObject
	 * compares by identity because instantiateItem returns the page view itself.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < image_name.size(); i++) {
				title.setText((position + 1) + "/" + image_name.size());
			}
		}
	}

	/**
	 * Called by a tap on any page and closes the viewer.
	 */
	public void remove() {
		finish();
	}
}
