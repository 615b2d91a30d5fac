/*
 * Feeds a list view with forum posts in a display-only row layout: author, time, text and up to
 * three photos, with no buttons or click handlers. The list comes in either through the
 * refresh-or-append setData or through the one-argument setData, which swaps the list outright.
 * Both notify the view, so the owner needs no extra call. getView builds a new row and holder on
 * every call and fills it from the post at the same position.
 */
package com.telradex.cth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MDForumAdapter extends BaseAdapter {
	private List<Forum> forumList;
	private LayoutInflater inflater;
	private Context context;
	private static String METHOD = "setCollect.do";

	public MDForumAdapter(Context context, LayoutInflater inflater) {
		this.inflater = inflater;
		this.context = context;
	}

	/**
	 * A null current list takes data as is. isRefresh true clears the current list and replaces it,
	 * which empties data if it is that same object. isRefresh false appends. Every branch notifies.
	 */
	public void setData(List<Forum> data, boolean isRefresh) {
		if (forumList == null) {
			this.forumList = data;
			notifyDataSetChanged();
		} else {
			if (isRefresh) {
				forumList.clear();
				this.forumList = data;
			} else {
				forumList.addAll(forumList.size(), data);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list reference without clearing the old list; null is allowed and makes the
	 * count zero.
	 */
	public void setData(List<Forum> data) {
		this.forumList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return forumList == null ? 0 : forumList.size();
	}

	@Override
	public Forum getItem(int position) {
		// Throws on a null list or an out-of-range position; the view asks only for positions
		// below getCount.
		return forumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHodler {
		private ImageView forum_item_userPhoto;
		private ImageView forum_item_photo1, forum_item_photo2,
				forum_item_photo3;
		private TextView forum_item_content;
		private LinearLayout forum_ll;
		private LinearLayout iv_layout;
		private TextView time_tv, name_tv;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler viewHodler;
		// The convertView passed in is not reused: each call inflates forum_item11 with a new
		// holder, so every returned row carries its own holder in its tag.
		viewHodler = new ViewHodler();
		convertView = inflater.inflate(R.layout.forum_item11, null);
		viewHodler.forum_item_userPhoto = (ImageView) convertView
				.findViewById(R.id.forum_item_userPhoto);
		viewHodler.forum_item_photo1 = (ImageView) convertView
				.findViewById(R.id.forum_item_photo1);
		viewHodler.forum_item_photo2 = (ImageView) convertView
				.findViewById(R.id.forum_item_photo2);
		viewHodler.forum_item_photo3 = (ImageView) convertView
				.findViewById(R.id.forum_item_photo3);
		viewHodler.forum_item_content = (TextView) convertView
				.findViewById(R.id.forum_item_content);
		viewHodler.forum_ll = (LinearLayout) convertView
				.findViewById(R.id.forum_ll);
		viewHodler.iv_layout = (LinearLayout) convertView
				.findViewById(R.id.iv_layout);
		viewHodler.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		viewHodler.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		convertView.setTag(viewHodler);
		final Forum forum = getItem(position);
		viewHodler.time_tv.setText(forum.getCreateTime());
		viewHodler.name_tv.setText(forum.getUserName());
		// A null photo or the literal text "null" skips loading and leaves the layout image; any
		// other name is appended to photoUrl, so a.jpg becomes photoUrl followed by a.jpg.
		if ("null".equals(forum.getUserPhoto()) || forum.getUserPhoto() == null) {
			System.out.println(11);
		} else {
			ImageLoader.getInstance().displayImage(
					PublicParam.photoUrl + forum.getUserPhoto(),
					viewHodler.forum_item_userPhoto,
					StringUtils.getUserPhotoOptions());
		}
		if (StringUtils.isNotEmpty(forum.getForum_photos())) {
			viewHodler.iv_layout.setVisibility(View.VISIBLE);
			// Up to three comma-separated names fill the three image views; any further names are
			// not shown. split drops trailing empty entries.
			String[] str = forum.getForum_photos().split(",");
			List<ImageView> list = new ArrayList<ImageView>();
			list.add(viewHodler.forum_item_photo1);
			list.add(viewHodler.forum_item_photo2);
			list.add(viewHodler.forum_item_photo3);
			for (int i = 0; i < str.length && i < list.size(); i++) {
				ImageLoader.getInstance().displayImage(
						PublicParam.photoUrl + str[i], list.get(i),
						StringUtils.getListOptions());
			}
		} else {
			// GONE removes the photo strip from the layout entirely, so rows without photos take
			// no space for it.
			viewHodler.iv_layout.setVisibility(View.GONE);
		}
		viewHodler.forum_item_content.setText(forum.getContent());
		return convertView;
	}
}
