/*
 * Feeds a list view with comment rows, drawing the list from its end so the last entry appears at
 * the top. The owner fills or extends the list through setData and must trigger the redraw itself,
 * because setData sends no notification. Each row shows the author photo, name, time, text and an
 * optional reply target. A tappable label in each row hands that row's comment to the callback
 * given at construction, and the label is hidden on comments whose author id equals the id passed
 * in.
 */
package com.telradex.cth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.activity.CommentActivity;
import com.telradex.cth.entity.Comment;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Comment> commentList;
	private Context context;
	/**
	 * May be null; taps on the row label are then ignored.
	 */
	private CommentActivity.CommentCallBack commentCallBack;
	private String userId;

	public CommentAdapter(Context context, LayoutInflater inflater,
			CommentActivity.CommentCallBack commentCallBack, String userId) {
		this.inflater = inflater;
		this.context = context;
		this.commentCallBack = commentCallBack;
		this.userId = userId;
	}

	/**
	 * A null current list takes data as is. With isRefresh true the current list is cleared and then
	 * replaced by data, so passing that same list object empties it. With isRefresh false data is
	 * appended. No change notification is sent here.
	 */
	public void setData(List<Comment> data, boolean isRefresh) {
		if (commentList == null) {
			this.commentList = data;
		} else {
			if (isRefresh) {
				commentList.clear();
				this.commentList = data;
			} else {
				commentList.addAll(commentList.size(), data);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be shown before setData is first called.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Comment getItem(int position) {
		// Throws if the list is null or the position is out of range; getView asks only for
		// indexes below getCount.
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHodler {
		private TextView userName;
		private TextView time1;
		private TextView toUserName;
		private TextView content;
		private ImageView userPhoto;
		private TextView comment_item_onitem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHodler();
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// A fresh row is inflated on every call and each child view is looked up again, so the
		// holder always points at the views of the row being returned.
		convertView = inflater.inflate(R.layout.comment_item, null);
		viewHodler.userName = (TextView) convertView
				.findViewById(R.id.comment_item_userName);
		viewHodler.time1 = (TextView) convertView
				.findViewById(R.id.comment_item_time1);
		viewHodler.toUserName = (TextView) convertView
				.findViewById(R.id.comment_item_toUserName);
		viewHodler.content = (TextView) convertView
				.findViewById(R.id.comment_item_content);
		viewHodler.userPhoto = (ImageView) convertView
				.findViewById(R.id.comment_item_userPhoto);
		viewHodler.comment_item_onitem = (TextView) convertView
				.findViewById(R.id.comment_item_onitem);
		convertView.setTag(viewHodler);
		// Rows are mirrored: with five comments, position 0 draws index 4 and position 4 draws
		// index 0, so the last entry in the list is shown first.
		final Comment comment = getItem(getCount() - position - 1);
		// With no photo name the freshly inflated row keeps its layout image.
		if (StringUtils.isNotEmpty(comment.getUserPhoto())) {
			ImageLoader.getInstance().displayImage(
					PublicParam.photoUrl + comment.getUserPhoto(),
					viewHodler.userPhoto,
					StringUtils.getUserPhotoOptions());
		}
		viewHodler.userName.setText(comment.getUserName());
		viewHodler.time1.setText(comment.getTime());
		viewHodler.content.setText(comment.getContent());
		// equals is called on the comment's author id, so that id must not be null; a null userId
		// field simply never matches and the label is shown.
		if (comment.getUserId().equals(userId)) {
			viewHodler.comment_item_onitem.setVisibility(View.GONE);
		} else {
			viewHodler.comment_item_onitem.setVisibility(View.VISIBLE);
		}
		viewHodler.comment_item_onitem
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The comment is captured when the row is drawn, so the callback receives
						// exactly the comment shown in this row.
						if (commentCallBack != null) {
							commentCallBack.onItem(comment);
						}
					}
				});
		// An empty target gives an empty label; a target named X gives 回复@X: in front of the
		// content.
		viewHodler.toUserName
				.setText(StringUtils.isNotEmpty(comment.getToUserName()) ? "回复@"
						+ comment.getToUserName() + ":"
						: "");
		return convertView;
	}

}
