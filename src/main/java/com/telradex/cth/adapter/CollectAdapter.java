/*
 * Lists forum posts with author, time, text, up to three photos and like, collect, report and
 * share buttons. Each post carries a collect code combining like and collect state; the like and
 * collect buttons change that code on the Forum object, redraw the list, and send the new code to
 * the server through setCollect. Un-collecting a post also removes it from the list. Every button
 * first checks MainActivity.id and only shows a login prompt when it is empty. The user id sent
 * with requests is read once from shared preferences in the constructor.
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

public class CollectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Forum> forumList;
	private Context context;
	private MainActivity.onShareCallBack onShareCallBack;
	private SharedPreferences sharedPreferences;
	private String userId;
	/**
	 * Endpoint receiving the new collect code, post id and user id.
	 */
	private static String METHOD = "setCollect.do";
	
	public CollectAdapter(Context context, LayoutInflater inflater,MainActivity.onShareCallBack onShareCallBack) {
		this.inflater = inflater;
		this.context = context;
		this.onShareCallBack = onShareCallBack;
		sharedPreferences = context.getSharedPreferences(PublicParam.FILE_NAME,Context.MODE_PRIVATE);
		// Read once here, so requests keep using the id present when the adapter was built.
		userId = sharedPreferences.getString(PublicParam.USERID, "");
	}
	/**
	 * The first call, or isRefresh true, replaces the list; otherwise data is appended. Lists are held
	 * by reference, and clear() empties the previously held list object itself.
	 */
	public void setData(List<Forum> data, boolean isRefresh)
	{
		if(forumList==null)
		{
			forumList = data;
		}else
		{
			if (isRefresh) {	
                
				forumList.clear();

				forumList = data;		
			} else {
				
				forumList.addAll(forumList.size(), data);
			}
		}
	}
	@Override
	public int getCount() {
		// Before the first setData the list is null, so the count is zero and getView is never
		// reached.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHodler();
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// A new row is inflated on every call and the holder's views are re-bound from it, so each
		// returned row has its own listeners.
		convertView = inflater.inflate(R.layout.forum_item, null);
		viewHodler.forum_item_userPhoto = (ImageView) convertView.findViewById(R.id.forum_item_userPhoto);
		viewHodler.forum_item_photo1 = (ImageView) convertView.findViewById(R.id.forum_item_photo1);
		viewHodler.forum_item_photo2 = (ImageView) convertView.findViewById(R.id.forum_item_photo2);
		viewHodler.forum_item_photo3 = (ImageView) convertView.findViewById(R.id.forum_item_photo3);
		
		viewHodler.forum_item_content = (TextView) convertView.findViewById(R.id.forum_item_content);
		viewHodler.forum_ll = (LinearLayout) convertView.findViewById(R.id.forum_ll);
		viewHodler.DZBt = (Button) convertView.findViewById(R.id.DZBt);
		viewHodler.collectBt = (Button) convertView.findViewById(R.id.collectBt);
		viewHodler.shareBt = (Button) convertView.findViewById(R.id.shareBt);
		viewHodler.jb_btn = (Button) convertView.findViewById(R.id.jb_btn);
		viewHodler.iv_layout = (LinearLayout)convertView.findViewById(R.id.iv_layout);
		viewHodler.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
		viewHodler.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
		
		convertView.setTag(viewHodler);
		final Forum forum  = getItem(position);
		viewHodler.time_tv.setText(forum.getCreateTime());
		viewHodler.name_tv.setText(forum.getUserName());
		// The server may send the text "null" for a missing photo, so both that string and a real
		// null skip the avatar load.
		if(!"null".equals(forum.getUserPhoto())&&forum.getUserPhoto()!=null){
			
			ImageLoader.getInstance().displayImage(PublicParam.photoUrl+forum.getUserPhoto(),
					viewHodler.forum_item_userPhoto,StringUtils.getUserPhotoOptions());
		}else{
			System.out.println(11);
		}
		if(StringUtils.isNotEmpty(forum.getForum_photos())){
			viewHodler.iv_layout.setVisibility(View.VISIBLE);
			String str = forum.getForum_photos();
			// Photos come as a comma-separated list; only the first three are shown, e.g.
			// "a,b,c,d" splits into four entries and the loop stops at i = 3.
			String[] photos = str.split(",");
			List<ImageView> list = new ArrayList<ImageView>();
			list.add(viewHodler.forum_item_photo1);
                         list.add(viewHodler.forum_item_photo2);
                         list.add(viewHodler.forum_item_photo3);
			for(int i=0;i<photos.length&&i<list.size();i++){
				ImageLoader.getInstance().displayImage(PublicParam.photoUrl+photos[i],list.get(i),StringUtils.getListOptions());
			}
			
		}else{
			viewHodler.iv_layout.setVisibility(View.GONE);
		}
		viewHodler.forum_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("forumId",
								forum.getForumId());
						intent.putExtra("name", forum.getUserName());
						intent.putExtra("aa", "11");
						intent.setAction("com.telradex.cth.comment");
						// Starting an activity from a Context that is not an Activity needs
						// FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
		});
		viewHodler.forum_item_content.setText(forum.getContent());
		
		// collect state: 0 none, 1 collected, 2 liked, 3 liked and collected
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

		default:
			break;
		}
		
		final ViewHodler holder = viewHodler;
		
		viewHodler.DZBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				 if("".equals(MainActivity.id)){
					 
					 ToastUtil.showLong(context, "请先登录");
					 
				 }else{
					    // Flips only the like part of the code: 0 to 2, 1 to 3, 2 to 0 and 3 (the
					    // else branch) to 1, keeping the collect part. The Forum is changed before
					    // the request, so the redraw shows the new state at once.
					    if ("0".equals(getItem(position).getCollect())){
							getItem(position).setCollect("2");
							setCollect(position, "2", getItem(position).getForumId(),true,holder.DZBt,getItem(position));
					    } 
					    else if("1".equals(getItem(position).getCollect()))
					    {
					    	getItem(position).setCollect("3");
					    	setCollect(position, "3", getItem(position).getForumId(),true,holder.DZBt,getItem(position));
					    }
					    else if("2".equals(getItem(position).getCollect()))
						{
					    	getItem(position).setCollect("0");
					    	setCollect(position, "0", getItem(position).getForumId(),true,holder.DZBt,getItem(position));
		
						}
					    else
					    {
					    	getItem(position).setCollect("1");
					    	setCollect(position, "1", getItem(position).getForumId(),true,holder.DZBt,getItem(position));
					    }
						CollectAdapter.this.notifyDataSetChanged();
			    }
				 
						 
			}
		});
		
		viewHodler.collectBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if("".equals(MainActivity.id)){		
					 ToastUtil.showLong(context, "请先登录");		
				 }else{
					 
					 // Flips only the collect part: 0 to 1, 1 to 0, 2 to 3 and 3 to 2. When the
					 // result is uncollected (1 to 0 or 3 to 2) the post is dropped from the list,
					 // since this list holds collected posts.
					 if ("0".equals(getItem(position).getCollect())){
							getItem(position).setCollect("1");
							setCollect(position, "1", getItem(position).getForumId(),false,holder.collectBt,getItem(position));
					    } 
					    else if("1".equals(getItem(position).getCollect()))
					    {
					    	getItem(position).setCollect("0");
					    	setCollect(position, "0", getItem(position).getForumId(),false,holder.collectBt,getItem(position));
		
					    	try{
					    		// Exceptions from remove or the redraw are caught and ignored, so
					    		// a position that no longer exists does not crash the click.
					    		forumList.remove(position);
								
								CollectAdapter.this.notifyDataSetChanged();
							}catch (Exception e) {
							}
		
					    }
					    else if("2".equals(getItem(position).getCollect()))
						{
					    	getItem(position).setCollect("3");
					    	setCollect(position, "3", getItem(position).getForumId(),false,holder.collectBt,getItem(position));
		
						}
					    else
					    {
					    	getItem(position).setCollect("2");
					    	setCollect(position, "2", getItem(position).getForumId(),false,holder.collectBt,getItem(position));

					    	try{
					    		forumList.remove(position);
								
								CollectAdapter.this.notifyDataSetChanged();
							}catch (Exception e) {
							}
					    }
						// Redraws after every collect change, including the branches that already
						// redrew after removing the row.
						CollectAdapter.this.notifyDataSetChanged();
										            
				 }
			}
		});
		viewHodler.jb_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if("".equals(MainActivity.id)){
					
					 ToastUtil.showLong(context, "请先登录");
					 
				 }else{
				
					 // Reporting only shows a confirmation toast; no request is sent.
					 ToastUtil.showLong(context, "举报成功 我们会尽快处理");
				 }
			}
		});
		viewHodler.shareBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if("".equals(MainActivity.id)){			 
					 ToastUtil.showLong(context, "请先登录");		 
				 }else{
					 // Sharing is left to the callback from MainActivity, and a null callback
					 // makes the button do nothing.
					 if(onShareCallBack!=null)
					 {
						 onShareCallBack.onShare(forum);
					 }
				 }
			}
		});
		return convertView;
	}
	
	class ViewHodler {
		private ImageView forum_item_userPhoto;
		private ImageView forum_item_photo1;
		private ImageView forum_item_photo2;
		private ImageView forum_item_photo3;
		private TextView forum_item_content;
		private LinearLayout forum_ll;
		private Button DZBt;
		private Button collectBt;
		private Button shareBt;
		private Button jb_btn;
		private LinearLayout iv_layout;
		private TextView time_tv,name_tv;
		
	}
	/**
	 * Posts the new code with the post id and cached user id. On failure the server's message is
	 * shown. On timeout the clicked button is reset to its not-liked or not-collected icon, chosen
	 * by isDz, while the Forum keeps the new code, so the next redraw of that row shows the code
	 * again.
	 */
	private void setCollect(int pos,String state,String forumId,final boolean isDz,final Button button,Forum forum)
	{
		List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("state",state));
		paramsList.add(new BasicNameValuePair("forumId",forumId));
		paramsList.add(new BasicNameValuePair("userId",userId));
		HttpUtils.getInstance().doPost(context, METHOD, paramsList,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(JSONObject response) {
							if("001".equals(response.optString("code")))
							{
							}
						
				             
					}

					@Override
					public void onFailed(JSONObject response) {
						try {
							
							Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeout() {
						Toast.makeText(context, context.getString(R.string.timeout), Toast.LENGTH_SHORT).show();
						if(isDz)
						{
							button.setBackgroundResource(R.mipmap.forum_item_nodz);
						}else
						{
							button.setBackgroundResource(R.mipmap.forum_item_nosc);
						}
					}
			});
	}
}
