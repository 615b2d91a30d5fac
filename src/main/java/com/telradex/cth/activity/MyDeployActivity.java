/*
 * Shows the signed-in user's own posts in three tabs (needs, activities and forum posts), each a
 * pull-to-refresh list backed by its own adapter and page counter. The shared tab field decides
 * which endpoint getData queries, which list and adapter receive the rows, and which counter
 * moves. Long-pressing a row opens a dialog that reports the position and tab back; delData then
 * posts the matching id and drops the row locally on success. Switching tabs swaps the visible
 * layout and fetches a tab only while its list is still empty.
 */
package com.telradex.cth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telradex.cth.DelDialog;
import com.telradex.cth.R;
import com.telradex.cth.adapter.MDForumAdapter;
import com.telradex.cth.adapter.MDNeedAdapter;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.entity.Need;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.utils.ToastUtil;
import com.telradex.cth.view.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeployActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * One layout per tab; onClick keeps exactly one of them visible, and each shares this activity
	 * as its refresh listener.
	 */
	private PullToRefreshLayout ptrl1, ptrl2, ptrl3;
	private ListView listView1, listView2, listView3;
	/**
	 * Tabs 1 and 2 both parse into Need, so they share the MDNeedAdapter type but use separate
	 * instances.
	 */
	MDNeedAdapter needAdapter, hdAdapter;
	MDForumAdapter forumAdapter;
	DelDialog delDialog;
	/**
	 * These lists are what delData removes from by position, and onClick uses their emptiness to
	 * decide whether a tab still needs its first fetch.
	 */
	List<Need> hds = new ArrayList<Need>();
	List<Need> needs = new ArrayList<Need>();
	List<Forum> forums = new ArrayList<Forum>();
	private SharedPreferences sharedPreferences;
	/**
	 * Zero-based page counters, one per tab: reset on refresh, pre-incremented on load-more and
	 * stepped back by pageBack when that load fails.
	 */
	private int page1 = 0, page2 = 0, page3 = 0;
	private TextView tv1, tv2, tv3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydeploy);
		setDeploy("发布历史");
		// The stored user id is sent as userId with every list query; if none is stored, an empty
		// string is sent.
		sharedPreferences = getSharedPreferences(PublicParam.FILE_NAME,
				Context.MODE_PRIVATE);
		ptrl1 = ((PullToRefreshLayout) findViewById(R.id.refresh_view1));
		ptrl1.setOnRefreshListener(this);
		ptrl2 = ((PullToRefreshLayout) findViewById(R.id.refresh_view2));
		ptrl2.setOnRefreshListener(this);
		ptrl3 = ((PullToRefreshLayout) findViewById(R.id.refresh_view3));
		ptrl3.setOnRefreshListener(this);
		listView1 = (ListView) findViewById(R.id.list1);
		listView2 = (ListView) findViewById(R.id.list2);
		listView3 = (ListView) findViewById(R.id.list3);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		needAdapter = new MDNeedAdapter(this, getLayoutInflater());
		hdAdapter = new MDNeedAdapter(this, getLayoutInflater());
		forumAdapter = new MDForumAdapter(this, getLayoutInflater());
		listView1.setAdapter(needAdapter);
		listView2.setAdapter(hdAdapter);
		listView3.setAdapter(forumAdapter);
		// The first tab starts selected (tab is 1), so only its list is fetched on open. Other tabs
		// load when first shown.
		ptrl1.autoRefresh();
		delDialog = new DelDialog(this);
		// The tab argument picks which list the id is read from, and each tab needs a different id
		// getter for its delete endpoint.
		delDialog
				.setOnDialogClickListener(new DelDialog.OnDialogClickListener() {
					@Override
					public void onClick(int position, int tab) {
						if (tab == 1) {
							delData(needs.get(position).getSessionId(), position);
						} else if (tab == 2) {
							delData(hds.get(position).getActivity_id(),
									position);
						} else {
							delData(forums.get(position).getForumId(), position);
						}
					}
				});
		// A tap passes the adapter's item as the Serializable extra "need", which NeedXqActivity
		// casts back to Need.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(MyDeployActivity.this,
						NeedXqActivity.class).putExtra("need",
						needAdapter.getItem(position)));
			}
		});
		// Activity rows open the same detail screen as needs, because they are also Need objects.
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(MyDeployActivity.this,
						NeedXqActivity.class).putExtra("need",
						hdAdapter.getItem(position)));
			}
		});
		// Forum rows ignore taps; only the long press below does anything for them.
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Returning true consumes the long press, so no item click fires after the dialog opens.
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				delDialog.show(position, 1);
				return true;
			}
		});
		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				delDialog.show(position, 2);
				return true;
			}
		});
		listView3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				delDialog.show(position, 3);
				return true;
			}
		});

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// tab is the one selected, so pulling in a hidden layout still acts on the visible tab.
		if (tab == 1) {
			page1 = 0;
		} else if (tab == 2) {
			page2 = 0;
		} else {
			page3 = 0;
		}
		// A refresh always asks for page 0, and the layout is passed along so the callbacks can
		// stop its spinner.
		getData(0, true, pullToRefreshLayout);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Pre-increment sends the next page: with page1 at 0, the first load-more asks for page 1
		// and leaves page1 at 1.
		if (tab == 1) {
			getData(++page1, false, pullToRefreshLayout);
		} else if (tab == 2) {
			getData(++page2, false, pullToRefreshLayout);
		} else {
			getData(++page3, false, pullToRefreshLayout);
		}
	}

	@Override
	public void onShow() {

	}

	/**
	 * isRefresh is true for a refresh and false for a load-more, and is passed on to the adapter.
	 * The endpoint and target list are chosen from tab.
	 */
	public void getData(final int page, final boolean isRefresh,
			final PullToRefreshLayout pullToRefreshLayout) {
		final int tab = this.tab;
		final String method;
		// Any tab value other than 1 or 2 falls through to the forum endpoint.
		if (tab == 1) {
			method = "queryNeed.do";
		} else if (tab == 2) {
			method = "queryActivitys.do";
		} else {
			method = "queryForum.do";
		}
		// The server gets the user id and the zero-based page number as a decimal string.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("userId", sharedPreferences
				.getString(PublicParam.USERID, "")));
		paramsList.add(new BasicNameValuePair("page", String.valueOf(page)));
		// The callbacks use the tab the request was sent for, even if another is shown by then.
		HttpUtils.getInstance().doPost(this, method, paramsList,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (tab == 1) {
								// A refresh makes this page the field; a load-more leaves the field
								// as the adapter's list, which setData extends, so delData removes
								// by position from the rows shown.
								List<Need> list = GsonUtil.getInstance().fromJson(
										response.getJSONObject("result")
												.getJSONArray("list")
												.toString(),
										new TypeToken<List<Need>>() {
										}.getType());
								if (isRefresh) {
									needs = list;
								}
								// An empty page still goes to the adapter, so a refresh that
								// returns nothing clears the old rows, and the user also gets a
								// no-more-data toast.
								if (list.size() != 0) {
									needAdapter.setData(list, isRefresh);
								} else {
									needAdapter.setData(list, isRefresh);
									showToast("没有更多数据了");
								}
							} else if (tab == 2) {
								List<Need> list = GsonUtil.getInstance().fromJson(
										response.getJSONObject("result")
												.getJSONArray("list")
												.toString(),
										new TypeToken<List<Need>>() {
										}.getType());
								// Same handling as tab 1, for the activity list and its adapter.
								if (isRefresh) {
									hds = list;
								}
								if (list.size() != 0) {
									hdAdapter.setData(list, isRefresh);
								} else {
									hdAdapter.setData(list, isRefresh);
									showToast("没有更多数据了");
								}
							} else {
								List<Forum> list = GsonUtil.getInstance().fromJson(
										response.getJSONObject("result")
												.getJSONArray("list")
												.toString(),
										new TypeToken<List<Forum>>() {
										}.getType());
								// Same handling again, for forum posts, which parse as Forum
								// rather than Need.
								if (isRefresh) {
									forums = list;
								}
								if (list.size() != 0) {
									forumAdapter.setData(list, isRefresh);
								} else {
									forumAdapter.setData(list, isRefresh);
									showToast("没有更多数据了");
								}
							}
							// Code 0 ends the spinner as success, 1 as failure. A refresh always
							// asks for page 0, so the failure paths can use page == 0 where
							// success uses isRefresh.
							if (pullToRefreshLayout != null) {
								if (isRefresh) {
									pullToRefreshLayout
											.refreshFinish(0);
								} else {
									pullToRefreshLayout
											.loadmoreFinish(0);
								}
							}
						} catch (JSONException e) {
							// Parse errors are only printed; the list and counters stay as they
							// were.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(JSONObject response) {
						try {
							// The server's message field is shown to the user before the spinner
							// is stopped.
							showToast(response.getString("message"));
							if (pullToRefreshLayout != null) {
								if (page == 0) {
									pullToRefreshLayout
											.refreshFinish(1);
								} else {
									pullToRefreshLayout
											.loadmoreFinish(1);
									// Example: page2 went from 1 to 2 for this load-more; pageBack
									// returns it to 1, so the next pull asks for page 2 again.
									pageBack(tab);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onTimeout() {
						// A timeout gets the same spinner and page rollback handling as a server
						// failure, with a fixed timeout string.
						showToast(getResources().getString(R.string.timeout));
						if (pullToRefreshLayout != null) {
							if (page == 0) {
								pullToRefreshLayout
										.refreshFinish(1);
							} else {
								pullToRefreshLayout
										.loadmoreFinish(1);
								pageBack(tab);
							}
						}
					}
				});
	}

	/** A load-more that did not arrive gives its page back, so the next one asks for it again. */
	private void pageBack(int tab) {
		// As in getData, any tab other than 1 or 2 is treated as the forum tab.
		if (tab == 1) {
			page1--;
		} else if (tab == 2) {
			page2--;
		} else {
			page3--;
		}
	}

	/**
	 * The id goes out under the key each delete endpoint expects: sessionId, activity_id or
	 * forumId. On success the row at pos is dropped locally, with no refetch. Failure and timeout
	 * leave the list unchanged and say so.
	 */
	public void delData(String id, final int pos) {
		// The tab is captured now, so the success callback trims the list that belonged to the tab
		// the delete was sent from.
		final int tab = this.tab;
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		final String method;
		if (tab == 1) {
			// Each delete endpoint expects its own parameter name, matching the id getter chosen
			// in the dialog listener.
			method = "deleterNeed.do";
			paramsList.add(new BasicNameValuePair("sessionId", id));
		} else if (tab == 2) {
			method = "deleterActivitys.do";
			paramsList.add(new BasicNameValuePair("activity_id", id));
		} else {
			method = "deleterForum.do";
			paramsList.add(new BasicNameValuePair("forumId", id));
		}
		HttpUtils.getInstance().doPost(this, method, paramsList,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						if (tab == 1) {
							// The row is removed from the field list, and the trimmed list is
							// handed back to the adapter to redraw.
							needs.remove(pos);
							needAdapter.setData(needs);
						} else if (tab == 2) {
							hds.remove(pos);
							hdAdapter.setData(hds);
						} else {
							forums.remove(pos);
							forumAdapter.setData(forums);
						}
						ToastUtil.showLong(MyDeployActivity.this, "删除成功");
					}

					@Override
					public void onFailed(JSONObject response) {
						// optString yields an empty string when the response has no message, so no
						// JSONException can arise here.
						showToast(response.optString("message"));
					}

					@Override
					public void onTimeout() {
						showToast(getResources().getString(R.string.timeout));
					}
				});
	}

	/**
	 * Selected tab: 1 needs, 2 activities, 3 forum. Every request and delete branches on it as it
	 * is sent, and its callbacks keep that value.
	 */
	int tab = 1;

	@Override
	public void onClick(View v) {
		// Each case sets tab, highlights its header, shows only its own layout and auto-refreshes
		// only while that tab's list is empty.
		switch (v.getId()) {
		case R.id.tv1:
			tab = 1;
			tv1.setBackgroundResource(R.mipmap.need_item_on);
			tv2.setBackgroundResource(R.mipmap.need_item);
			tv3.setBackgroundResource(R.mipmap.need_item);
			ptrl1.setVisibility(View.VISIBLE);
			ptrl2.setVisibility(View.GONE);
			ptrl3.setVisibility(View.GONE);
			// If the last refresh on this tab returned no rows, needs is empty, so coming back to
			// the tab fetches it again.
			if (needs.size() == 0) {
				ptrl1.autoRefresh();
			}
			break;
		case R.id.tv2:
			tab = 2;
			tv1.setBackgroundResource(R.mipmap.need_item);
			tv2.setBackgroundResource(R.mipmap.need_item_on);
			tv3.setBackgroundResource(R.mipmap.need_item);
			ptrl1.setVisibility(View.GONE);
			ptrl2.setVisibility(View.VISIBLE);
			ptrl3.setVisibility(View.GONE);
			// The same first-show check as tab 1, applied to the activity list.
			if (hds.size() == 0) {
				ptrl2.autoRefresh();
			}
			break;
		case R.id.tv3:
			tab = 3;
			tv1.setBackgroundResource(R.mipmap.need_item);
			tv2.setBackgroundResource(R.mipmap.need_item);
			tv3.setBackgroundResource(R.mipmap.need_item_on);
			ptrl1.setVisibility(View.GONE);
			ptrl2.setVisibility(View.GONE);
			ptrl3.setVisibility(View.VISIBLE);
			// The same first-show check, applied to forum posts.
			if (forums.size() == 0) {
				ptrl3.autoRefresh();
			}
			break;
		default:
			break;
		}
	}
}
