/*
 * Feeds a list view with forum posts and lets a logged-in user like, collect, report and share
 * each one. Each row shows author, time, text, up to three photos and two icons chosen from the
 * post's collect code, which packs two flags into four values: 0 none, 1 collected, 2 liked, 3
 * both. A like or collect tap flips one flag in the post at once, redraws the list and posts the
 * new code to the server through setCollect, using the user id read from preferences at
 * construction. Tapping the body opens the comment screen for the post, and share hands the post
 * to the owner's callback.
 */
package com.telradex.cth.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telradex.cth.R;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumAdapter extends BaseAdapter {
	private List<Forum> forumList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Endpoint name handed to HttpUtils.doPost for every like or collect change.
	 */
	private static String METHOD = "setCollect.do";
	private SharedPreferences sharedPreferences;
	/**
	 * Set only in the constructor and sent with each request; the login checks in the click
	 * handlers read MainActivity.id instead, so a later login does not change this value.
	 */
	private String userId;
	/**
	 * May be null; the share tap then does nothing.
	 */
	private MainActivity.onShareCallBack onShareCallBack;

	public ForumAdapter(Context context, LayoutInflater inflater,
			MainActivity.onShareCallBack onShareCallBack) {
		this.inflater = inflater;
		this.context = context;
		this.onShareCallBack = onShareCallBack;
		sharedPreferences = context.getSharedPreferences(PublicParam.FILE_NAME,
				Context.MODE_PRIVATE);
		// getString returns the empty default when no id is stored, so requests then carry an
		// empty userId.
		userId = sharedPreferences.getString(PublicParam.USERID, "");
	}

	/**
	 * A null current list takes data as is. isRefresh true clears the current list and then replaces
	 * it, which empties data if it is that same object. isRefresh false appends. No change
	 * notification is sent.
	 */
	public void setData(List<Forum> data, boolean isRefresh) {
		if (forumList == null) {
			this.forumList = data;
		} else {
			if (isRefresh) {
				forumList.clear();
				this.forumList = data;
			} else {
				forumList.addAll(forumList.size(), data);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty until setData is first called.
		return forumList == null ? 0 : forumList.size();
	}

	@Override
	public Forum getItem(int position) {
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
		private Button DZBt;
		private Button collectBt;
		private Button jb_btn;
		private TextView time_tv, name_tv;
		private Button shareBt;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHodler();
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// A new row is inflated on every call and its child views looked up again, so the holder
		// always matches the row returned.
		convertView = inflater.inflate(R.layout.forum_item, null);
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
		viewHodler.DZBt = (Button) convertView.findViewById(R.id.DZBt);
		viewHodler.collectBt = (Button) convertView
				.findViewById(R.id.collectBt);
		viewHodler.shareBt = (Button) convertView.findViewById(R.id.shareBt);
		viewHodler.jb_btn = (Button) convertView.findViewById(R.id.jb_btn);
		viewHodler.iv_layout = (LinearLayout) convertView
				.findViewById(R.id.iv_layout);
		viewHodler.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		viewHodler.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		convertView.setTag(viewHodler);
		// Unlike the comment list, rows follow list order directly.
		final Forum forum = getItem(position);
		viewHodler.time_tv.setText(forum.getCreateTime());
		viewHodler.name_tv.setText(forum.getUserName());
		// Both a real null and the literal text "null" count as no photo, so the layout image
		// stays.
		if ("null".equals(forum.getUserPhoto()) || forum.getUserPhoto() == null) {
			System.out.println(11);
		} else {
			ImageLoader.getInstance().displayImage(
					PublicParam.photoUrl + forum.getUserPhoto(),
					viewHodler.forum_item_userPhoto,
					StringUtils.getUserPhotoOptions());
		}
		// When isNotEmpty fails, the whole image strip is hidden.
		if (StringUtils.isNotEmpty(forum.getForum_photos())) {
			viewHodler.iv_layout.setVisibility(View.VISIBLE);
			// split drops trailing empty entries, so "a,b," gives two names. Only three image
			// views exist, so a fourth name is not shown. With fewer names the spare views keep
			// their layout image.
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
			viewHodler.iv_layout.setVisibility(View.GONE);
		}
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity; the
		// target is found by the action string, with the post id and author name as extras.
		viewHodler.forum_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("forumId", forum.getForumId());
				intent.putExtra("name", forum.getUserName());
				intent.putExtra("aa", "11");
				intent.setAction("com.telradex.cth.comment");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		viewHodler.forum_item_content.setText(forum.getContent());
		// parseInt throws on a null or non-numeric code; a number outside 0 to 3 matches no case
		// and both buttons keep their layout images.
		switch (Integer.parseInt(forum.getCollect())) {
		case 0:
			viewHodler.DZBt.setBackgroundResource(R.mipmap.forum_item_nodz);
			viewHodler.collectBt.setBackgroundResource(R.mipmap.forum_item_nosc);
			break;
		case 1:
			viewHodler.DZBt.setBackgroundResource(R.mipmap.forum_item_nodz);
			viewHodler.collectBt.setBackgroundResource(R.mipmap.forum_item_sc);
			break;
		case 2:
			viewHodler.DZBt.setBackgroundResource(R.mipmap.forum_item_dz);
			viewHodler.collectBt.setBackgroundResource(R.mipmap.forum_item_nosc);
			break;
		case 3:
			viewHodler.DZBt.setBackgroundResource(R.mipmap.forum_item_dz);
			viewHodler.collectBt.setBackgroundResource(R.mipmap.forum_item_sc);
			break;
		}
		// The position is captured and getItem is read again on each click, so the tap acts on
		// whatever post sits at that index when it is clicked.
		viewHodler.DZBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty MainActivity.id counts as logged out; only a toast is shown and nothing
				// is sent.
				if ("".equals(MainActivity.id)) {
					ToastUtil.showLong(context, "请先登录");
				} else {
					// Like flips the 2 flag and keeps the collect flag: 0 to 2, 1 to 3, 2 to 0,
					// and any other code, 3 included, to 1. The post is changed before the request
					// is sent, so the redraw shows the new icon at once.
					if ("0".equals(getItem(position).getCollect())) {
						getItem(position).setCollect("2");
						setCollect(position, "2",
								getItem(position).getForumId(), true,
								viewHodler.DZBt, getItem(position));
					} else if ("1".equals(getItem(position).getCollect())) {
						getItem(position).setCollect("3");
						setCollect(position, "3",
								getItem(position).getForumId(), true,
								viewHodler.DZBt, getItem(position));
					} else if ("2".equals(getItem(position).getCollect())) {
						getItem(position).setCollect("0");
						setCollect(position, "0",
								getItem(position).getForumId(), true,
								viewHodler.DZBt, getItem(position));
					} else {
						getItem(position).setCollect("1");
						setCollect(position, "1",
								getItem(position).getForumId(), true,
								viewHodler.DZBt, getItem(position));
					}
					// The redraw rebuilds every row from the updated codes, which replaces this
					// post's icons.
					ForumAdapter.this.notifyDataSetChanged();
				}

			}
		});
		viewHodler.collectBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(MainActivity.id)) {
					ToastUtil.showLong(context, "请先登录");
				} else {
					// Collect flips the 1 flag and keeps the like flag: 0 to 1, 1 to 0, 2 to 3,
					// and any other code to 2. For example, a liked but not collected post at 2
					// becomes 3.
					if ("0".equals(getItem(position).getCollect())) {
						getItem(position).setCollect("1");
						setCollect(position, "1",
								getItem(position).getForumId(), false,
								viewHodler.collectBt, getItem(position));
					} else if ("1".equals(getItem(position).getCollect())) {
						getItem(position).setCollect("0");
						setCollect(position, "0",
								getItem(position).getForumId(), false,
								viewHodler.collectBt, getItem(position));
					} else if ("2".equals(getItem(position).getCollect())) {
						getItem(position).setCollect("3");
						setCollect(position, "3",
								getItem(position).getForumId(), false,
								viewHodler.collectBt, getItem(position));
					} else {
						getItem(position).setCollect("2");
						setCollect(position, "2",
								getItem(position).getForumId(), false,
								viewHodler.collectBt, getItem(position));
					}
					ForumAdapter.this.notifyDataSetChanged();
				}
			}
		});
		viewHodler.jb_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Report needs a login like the other buttons; past that it only shows a toast.
				if ("".equals(MainActivity.id)) {
					ToastUtil.showLong(context, "请先登录");
				} else {
					ToastUtil.showLong(context, "举报成功 我们会尽快处理");
				}

			}
		});
		viewHodler.shareBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(MainActivity.id)) {
					ToastUtil.showLong(context, "请先登录");
				} else {
					// The post passed is the one bound when the row was drawn, not one read again
					// by position.
					if (onShareCallBack != null) {
						onShareCallBack.onShare(forum);
						return;
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends state, forumId and userId as form pairs to METHOD; only state and forumId change from
	 * call to call.
	 */
	private void setCollect(final int pos, final String state,
			final String forumId, final boolean isDz, final Button button,
			final Forum forum) {
		List<NameValuePair> paramsList = new ArrayList<>();
		paramsList.add(new BasicNameValuePair("state", state));
		paramsList.add(new BasicNameValuePair("forumId", forumId));
		paramsList.add(new BasicNameValuePair("userId", userId));
		HttpUtils.getInstance().doPost(context, METHOD, paramsList,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						if ("001".equals(response.optString("code"))) {
						} else {
						}
					}

					@Override
					public void onFailed(JSONObject response) {
						try {
							Toast.makeText(context,
									response.getString("message"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeout() {
						Toast.makeText(context,
								context.getString(R.string.timeout),
								Toast.LENGTH_SHORT).show();
						// Only the passed button's icon is reset: the like button comes with isDz
						// true, the collect button with false.
						if (isDz) {
							button.setBackgroundResource(R.mipmap.forum_item_nodz);
						} else {
							button.setBackgroundResource(R.mipmap.forum_item_nosc);
						}
					}
				});

	}
}
