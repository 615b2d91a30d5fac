/*
 * Shows one forum post with its comments and lets the user comment, reply, like, collect, report
 * and share. init reads the user from SharedPreferences, picks the post id and starts a refresh;
 * onRefresh calls getComment, which posts getComment.do and, on success, builds the post header
 * once through initHeader and hands the comment list to CommentAdapter. Tapping a comment (via
 * CommentCallBack) or the input area opens the keyboard; send posts setComment.do through
 * sendComment and then reloads. The like and collect buttons post a new two-bit state with
 * setCollect and redraw through changeBtn, while onCreate registers the Umeng share platforms and
 * content.
 */
package com.telradex.cth.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telradex.cth.R;
import com.telradex.cth.adapter.CommentAdapter;
import com.telradex.cth.entity.Comment;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.StringUtils;
import com.telradex.cth.utils.ToastUtil;
import com.telradex.cth.view.CustomShareBoard;
import com.telradex.cth.view.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener
{
	private ListView listView;
	/**
	 * Replaced on every successful load; changeBtn and the like and collect handlers read this
	 * field, not the object captured by initHeader.
	 */
	private Forum forum;
	private String forumId;
	private String userId;
	private String userName;
	/**
	 * Trimmed text of the comment being sent; sendComment reads it as the content parameter.
	 */
	private String sendStr;
	private CommentAdapter commentAdapter;
	private List<Comment> commentList;
	private PullToRefreshLayout ptrl;
	private RelativeLayout comment_ll;
	
	//forum_item的组参数
	private ImageView forum_item_userPhoto,forum_item_photo1,forum_item_photo2,forum_item_photo3;
	private TextView name_tv;
	private TextView forum_item_content;
	
	private LinearLayout forum_ll;
	private Button DZBt, collectBt, shareBt,jb_btn;
	
	private EditText et_post_comment;
	/**
	 * Empty for a top-level comment; holds the author's user id when replying to a comment, and
	 * sendComment adds it as toUserId only when it is non-empty.
	 */
	private String toUserId;
	InputMethodManager inputManager;
	
	private static final String METHOD = "getComment.do";
	private static final String METHOD1 = "setCollect.do";
	private static final String METHOD2 = "setComment.do";
	private SharedPreferences sharedPreferences;
	private boolean headerAdded=false;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		init();
		context=this;
		configPlatforms();
		setShareContent();
	}

	public void init()
	{
		setDeploy(getResources().getString(R.string.xq));
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME, MODE_PRIVATE);
		userId = sharedPreferences.getString(PublicParam.USERID, "");
		userName =sharedPreferences.getString(PublicParam.USERNAME, "");
		// With a non-empty "aa" extra the post id and name come from the intent; otherwise the id
		// is read from the static MainActivity.forumId.
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("aa")))
		{
			forumId = getIntent().getStringExtra("forumId");
			name =getIntent().getStringExtra("name");
		} else
		{
			forumId =MainActivity.forumId;
		}
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		et_post_comment = (EditText) findViewById(R.id.et_post_comment);
		// Turning off horizontal scrolling lets long input wrap onto several lines instead of
		// scrolling sideways.
		et_post_comment.setHorizontallyScrolling(false);
		inputManager = (InputMethodManager) et_post_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		comment_ll = (RelativeLayout) findViewById(R.id.comment_ll);
		
		ptrl.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.content_view);
		// Tapping a comment turns the next send into a reply: toUserId is set, the hint names the
		// author, and the keyboard opens.
		commentAdapter = new CommentAdapter(getApplicationContext(), getLayoutInflater(), new CommentCallBack()
		{
			@Override
			public void onItem(Comment comment)
			{
				toUserId=comment.getUserId();
				et_post_comment.setHint("回复"+comment.getUserName());
				isShow(true);
			}
		}, userId);
		// The first load happens here; nothing else in init fetches data, so the list fills only
		// when onRefresh runs getComment.
		ptrl.autoRefresh();
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public interface CommentCallBack
	{
		void onItem(Comment comment);
	}

	/**
	 * Clears toUserId so the next send is a top-level comment, not a reply to the last tapped one.
	 */
	public void onEditText(View view){
		et_post_comment.setFocusable(true);   
		et_post_comment.setFocusableInTouchMode(true);   
		toUserId="";
		et_post_comment.setHint("我也说一句（100字内）");
		isShow(true);
	}
	
	public void send(View view)
	{
		// Login is judged by MainActivity.id, while the request itself sends the userId read from
		// SharedPreferences.
		if(!StringUtils.isNotEmpty(MainActivity.id)){
			ToastUtil.showLong(context, "您需要登录");
		}else {
			sendStr = et_post_comment.getText().toString().trim();
			// The box is cleared before the request; fabString keeps the text so onFailed and
			// onTimeout in sendComment can put it back.
			et_post_comment.setText("");
			if (StringUtils.isNotEmpty(sendStr))
			{
				fabString=sendStr;
				sendComment(toUserId);
			}
			// The keyboard is hidden even when the trimmed text was empty and no request was made.
			isShow(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{
		getComment(true, pullToRefreshLayout);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
	{
		// There is no paging: a load-more is finished at once with 0, and all comments arrive in
		// one getComment call.
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onShow()
	{
		isShow(false);
	}

	public void onRl(View view)
	{
		isShow(false);
	}

	/**
	 * One Timer serves every isShow(true) call; each call schedules its own task.
	 */
	Timer timer=new Timer();
	public void isShow(boolean show)
	{
		if (show)
		{
			et_post_comment.setFocusable(true);   
			et_post_comment.setFocusableInTouchMode(true);   
			et_post_comment.requestFocus();   
		    // showSoftInput only works on a focused view, so it runs 400 ms after requestFocus
		    // instead of right away.
		    timer.schedule(new TimerTask()
			{
				@Override
				public void run() 
				{
					inputManager.showSoftInput(et_post_comment, 0);
				}
			}, 400);
		} else
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_post_comment.getWindowToken(),0);
		}
	}
	String name="";
	/**
	 * 发布评论
	 */
	String fabString="";
	/**
	 * The toUserId argument decides reply or comment; the text always comes from sendStr, so send
	 * must set sendStr first.
	 */
	public void sendComment(String toUserId)
	{
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("forumId", forumId));
		paramsList.add(new BasicNameValuePair("userId", userId));
		paramsList.add(new BasicNameValuePair("userName", userName));
		paramsList.add(new BasicNameValuePair("content", sendStr));
		if(StringUtils.isNotEmpty(toUserId)){
			paramsList.add(new BasicNameValuePair("toUserId", toUserId));
		}
		HttpUtils.getInstance().doPost(this, METHOD2, paramsList, new HttpRequestCallBack()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				showToast("成功了");
				// Reloads with a null layout, so no pull indicator is finished, and isRefresh true
				// makes the adapter replace its data.
				getComment(true, null);
				et_post_comment.setText("");
				et_post_comment.setHint("我想说一句（100字内）");
				fabString="";
			}
			
			@Override
			public void onFailed(JSONObject response)
			{
				et_post_comment.setText(fabString);
			}
			@Override
			public void onTimeout()
			{
				et_post_comment.setText(fabString);
				showToast(getString(R.string.timeout));
			}
		});
	}

	
	/**
	 * 获取评论
	 */
	public void getComment(final boolean isRefresh, final PullToRefreshLayout pullToRefreshLayout)
	{
		// isRefresh is true for a refresh and false for a load-more. It decides which indicator is
		// finished and is passed on to the adapter.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("forumId", forumId));
		paramsList.add(new BasicNameValuePair("userId", userId));
		HttpUtils.getInstance().doPost(this, METHOD, paramsList, new HttpRequestCallBack()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				try
				{
					// The response must hold result.Forum and result.List; a missing key throws
					// JSONException, which is caught below.
					forum = GsonUtil.getInstance().fromJson(response.getJSONObject("result").getJSONObject("Forum").toString(),new TypeToken<Forum>(){}.getType());
					// The header is built from the post before the comment list is parsed, so it
					// appears even if the list cannot be read.
					initHeader(forum);
					commentList = GsonUtil.getInstance().fromJson(response.getJSONObject("result").getJSONArray("List").toString(),new TypeToken<List<Comment>>(){}.getType());
					// With an empty list the adapter is not updated, so comments already shown
					// stay on screen.
					if (commentList.size() == 0)
					{
						showToast("没有更多的数据了");
					} else 
					{
						commentAdapter.setData(commentList, isRefresh);
						commentAdapter.notifyDataSetChanged();
					}
					if (pullToRefreshLayout != null)
					{
						if (isRefresh){
							pullToRefreshLayout.refreshFinish(0);
						}else {
							pullToRefreshLayout.loadmoreFinish(0);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(JSONObject response)
			{
				if (pullToRefreshLayout != null)
				{
					if (isRefresh){
						pullToRefreshLayout.refreshFinish(0);
					}else {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			}
			@Override
			public void onTimeout()
			{
				if (pullToRefreshLayout != null)
				{
					if (isRefresh){
						pullToRefreshLayout.refreshFinish(0);
					}else {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				}
			}
		});
	}

	
	/**设置头布局*/
	public void initHeader(final Forum forum)
	{
		// headerAdded makes the header view get inflated, bound and added only on the first
		// successful load. Later refreshes still replace the forum field, but they do not rebuild
		// or rebind this header.
		if (!headerAdded)
		{
			LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing listView with attachToRoot false gives the header the list's layout
			// parameters without attaching it; addHeaderView attaches it later.
			View view = lif.inflate(R.layout.forum_item,listView, false);
			name_tv = (TextView) view.findViewById(R.id.name_tv);
			forum_item_userPhoto = (ImageView) view.findViewById(R.id.forum_item_userPhoto);
			forum_item_photo1 = (ImageView) view.findViewById(R.id.forum_item_photo1);
			forum_item_photo2 = (ImageView) view.findViewById(R.id.forum_item_photo2);
			forum_item_photo3 = (ImageView) view.findViewById(R.id.forum_item_photo3);
			
			forum_item_content = (TextView) view.findViewById(R.id.forum_item_content);
			
			forum_ll = (LinearLayout) view.findViewById(R.id.forum_ll);
			
			DZBt = (Button) view.findViewById(R.id.DZBt);
			collectBt= (Button) view.findViewById(R.id.collectBt);
			shareBt = (Button) view.findViewById(R.id.shareBt);
			jb_btn=(Button) view.findViewById(R.id.jb_btn);
			
			ImageLoader.getInstance().displayImage(PublicParam.photoUrl + forum.getUserPhoto(), forum_item_userPhoto,StringUtils.getUserPhotoOptions());
			
			if (StringUtils.isNotEmpty(forum.getForum_photos()))
			{
				// Photo names are comma-separated and at most three are shown. For "a.jpg,b.jpg"
				// photo1 and photo2 load and photo3 is left untouched; a fourth name would be
				// ignored.
				String photos[] = forum.getForum_photos().split(",");
				List<ImageView> list=new ArrayList<>();
				list.add(forum_item_photo1);
				list.add(forum_item_photo2);
				list.add(forum_item_photo3);
				for (int i = 0; i < photos.length && i < list.size(); i++)
				{
					ImageLoader.getInstance().displayImage(PublicParam.photoUrl + photos[i], list.get(i),StringUtils.getListOptions());
				}
			}
			forum_item_content.setText(forum.getContent());
			name_tv.setText(forum.getUserName());
			// changeBtn sets DZBt and collectBt backgrounds, so it must run only after both
			// buttons are looked up above.
			changeBtn();
			
			DZBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A refresh replaces the forum field; the toggle starts from its state.
					Forum forum = CommentActivity.this.forum;
					if (StringUtils.isNotEmpty(MainActivity.id))
					{
						// The like toggle flips the value-2 bit of the state: 0→2, 1→3, 2→0, and
						// any other value, such as 3, goes to 1. The collect bit is kept.
						if ("0".equals(forum.getCollect()))
						{// 无操作
							setCollect("2", true, DZBt,forum);
						} else if ("1".equals(forum.getCollect()))
						{// 已喜欢
							setCollect("3", true, DZBt,forum);
						} else if ("2".equals(forum.getCollect()))
						{// 已赞
							setCollect("0", true, DZBt,forum);
						} else
						{// 两者都有
							setCollect("1", true, DZBt,forum);
						}
					} else
					{
						showToast("请先登录");
					}
				}
			});

			collectBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Forum forum = CommentActivity.this.forum;
					if (StringUtils.isNotEmpty(MainActivity.id))
					{
						// The collect toggle flips the value-1 bit: 0→1, 1→0, 2→3, and any other
						// value goes to 2, keeping the like bit.
						if ("0".equals(forum.getCollect()))
						{// 无操作
							setCollect("1", true, DZBt,forum);
						} else if ("1".equals(forum.getCollect()))
						{// 已喜欢
							setCollect("0", true, DZBt,forum);
						} else if ("2".equals(forum.getCollect()))
						{// 已赞
							setCollect("3", true, DZBt,forum);
						} else
						{// 两者都有
							setCollect("2", true, DZBt,forum);
						}
					} else
					{
						showToast("请先登录");
					}
				}
			});
			jb_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (StringUtils.isNotEmpty(MainActivity.id))
					{
						// Reporting only shows a toast when logged in; no request is sent.
						showToast("举报成功，我们会尽快处理！");
					} else
					{
						showToast("请先登录");
					}
				}
			});
			
			shareBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The share board opens only when PublicParam.shareStatus is "1"; any other
					// value shows a notice instead.
					if("1".equals(PublicParam.shareStatus)){
						CustomShareBoard shareBoard=new CustomShareBoard(CommentActivity.this);
						shareBoard.showAtLocation(CommentActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}else {
						ToastUtil.showLong(CommentActivity.this, "分享功能 马上就来");
					}
				}
			});
			// The header is added before setAdapter, which older ListView versions require; the
			// adapter is attached only after the first successful load.
			listView.addHeaderView(view);
			// Inside this branch headerAdded is false, so the negation always sets it to true.
			headerAdded=!headerAdded;
			listView.setAdapter(commentAdapter);
		}
	}
	
	//设置赞数
	private void setCollect(final String state, boolean isDz, final Button button, final Forum forum)
	{
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("state", state));
		paramsList.add(new BasicNameValuePair("forumId", forumId));
		paramsList.add(new BasicNameValuePair("userId", userId));
		HttpUtils.getInstance().doPost(this, METHOD1, paramsList, new HttpRequestCallBack()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				// The local state and icons change only when the server answers code "001". On any
				// other code, a failure or a timeout, the buttons keep their previous look, so
				// nothing has to be rolled back. A refresh replaces the forum field that changeBtn
				// reads, so both objects take the new state.
				if("001".equals(response.opt("code"))){
					forum.setCollect(state);
					CommentActivity.this.forum.setCollect(state);
					changeBtn();
				}
			}
			@Override
			public void onFailed(JSONObject response)
			{
				
			}

			@Override
			public void onTimeout()
			{
				
			}
		});
	}
	
	
	
	/**
	 * 改变查看 收藏的一些状态
	 */
	void changeBtn(){
		if (StringUtils.isNotEmpty(MainActivity.id)){
			switch (Integer.parseInt(forum.getCollect()))
			{
			case 0:
				DZBt.setBackgroundResource(R.mipmap.forum_item_nodz);
				collectBt.setBackgroundResource(R.mipmap.forum_item_nosc);
				break;
			case 1:
				DZBt.setBackgroundResource(R.mipmap.forum_item_nodz);
				collectBt.setBackgroundResource(R.mipmap.forum_item_sc);
				break;
			case 2:
				DZBt.setBackgroundResource(R.mipmap.forum_item_dz);
				collectBt.setBackgroundResource(R.mipmap.forum_item_nosc);
				break;
			case 3:
				DZBt.setBackgroundResource(R.mipmap.forum_item_dz);
				collectBt.setBackgroundResource(R.mipmap.forum_item_sc);
				break;
			default:
				break;
			}
		}else {
			DZBt.setBackgroundResource(R.mipmap.forum_item_nodz);
			collectBt.setBackgroundResource(R.mipmap.forum_item_nosc);
		}
	}
	
	/**
	 * 分享的处理
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService(PublicParam.DESCRIPTOR);
	
	/**
	 * Called from onCreate after init; it registers the QQ, QZone and WeChat handlers with the
	 * share SDK.
	 */
	private void configPlatforms() {
		addQQQZonePlatform();
		addWXPlatform();
	}

	/**
	 * Gives each platform the same text, title, target URL and launcher icon; the Tencent Weibo
	 * content carries only text.
	 */
	private void setShareContent() {
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				CommentActivity.this,
				"YOUR_QZONE_APP_ID", "YOUR_QZONE_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		mController.setShareContent("专属于创业与投资之间的“贴吧”...");
		// The launcher icon is decoded once and the same UMImage is shared by every platform's
		// content.
		UMImage image=new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent("专属于创业与投资之间的“贴吧”...");
		weixinContent.setTitle("闯投汇");
		weixinContent.setTargetUrl(PublicParam.shareURL);
		weixinContent.setShareMedia(image);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent("专属于创业与投资之间的“贴吧”...");
		circleMedia.setTitle("闯投汇");
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(PublicParam.shareURL);
		mController.setShareMedia(circleMedia);

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent("专属于创业与投资之间的“贴吧”...");
		qzone.setTargetUrl(PublicParam.shareURL);
		qzone.setTitle("闯投汇");
		qzone.setShareMedia(image);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent("专属于创业与投资之间的“贴吧”...");
		qqShareContent.setTitle("闯投汇");
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(PublicParam.shareURL);
		mController.setShareMedia(qqShareContent);

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent("专属于创业与投资之间的“贴吧”...");
		mController.setShareMedia(tencent);
	}

	/**
	 * @功能描述 : 添加QQ平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(CommentActivity.this, appId,
				appKey);
		qqSsoHandler.setTargetUrl(PublicParam.shareURL);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(CommentActivity.this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(CommentActivity.this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(CommentActivity.this, appId,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
}
