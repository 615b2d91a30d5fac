/*
 * Lists the current user's collected forum posts with pull-to-refresh paging. Refresh resets page
 * to 0 and load-more increments it first; both then call getData. getData posts the stored user id
 * and page, then gives the parsed Forum list and the refresh flag to the adapter. finish stops the
 * matching spinner and takes back a failed load-more's page. The adapter gets this activity as its
 * share callback, which opens the share board.
 */
package com.telradex.cth.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.telradex.cth.R;
import com.telradex.cth.adapter.CollectAdapter;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.PublicParam;
import com.telradex.cth.view.CustomShareBoard;
import com.telradex.cth.view.PullToRefreshLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectActivity extends BaseActivity implements MainActivity.onShareCallBack,
		PullToRefreshLayout.OnRefreshListener {
	private static String METHOD = "queryCollect.do";
	private CollectAdapter collectAdapter;
	/**
	 * Zero-based index of the last page requested. Load-more increments it before sending, so each
	 * request carries the next page.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		setDeploy(getString(R.string.me_collect));
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		collectAdapter = new CollectAdapter(this, getLayoutInflater(), this);
		((ListView) findViewById(R.id.content_view)).setAdapter(collectAdapter);
		ptrl.autoRefresh();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 0;
		getData(page, true, pullToRefreshLayout);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		getData(++page, false, pullToRefreshLayout);
	}

	@Override
	public void onShow() {
	}

	public void getData(final int page, final boolean isRefresh, final PullToRefreshLayout pullToRefreshLayout) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The user id is read from the preferences file; when it is absent, an empty string is
		// sent.
		list.add(new BasicNameValuePair("userId", getSharedPreferences(PublicParam.FILE_NAME, MODE_PRIVATE)
				.getString(PublicParam.USERID, "")));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpUtils.getInstance().doPost(this, METHOD, list, new HttpRequestCallBack() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					List<Forum> forums = GsonUtil.getInstance().fromJson(
							json.getJSONObject("result").getJSONArray("list").toString(),
							new TypeToken<List<Forum>>() {
							}.getType());
					// An empty page means there is no more data. For load-more the page is stepped
					// back: if page 3 comes back empty, page returns to 2, so the next load-more
					// asks for 3 again.
					if (forums.size() == 0) {
						if (!isRefresh) {
							CollectActivity.this.page--;
						}
						showToast("没有更多数据了");
					}
					collectAdapter.setData(forums, isRefresh);
					collectAdapter.notifyDataSetChanged();
					// State 0 marks success; both failure callbacks pass 1.
					finish(pullToRefreshLayout, isRefresh, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(JSONObject json) {
				showToast(json.optString("message"));
				finish(pullToRefreshLayout, isRefresh, 1);
			}

			@Override
			public void onTimeout() {
				showToast(getString(R.string.timeout));
				finish(pullToRefreshLayout, isRefresh, 1);
			}
		});
	}

	/**
	 * Stops the spinner that started the request, either refresh or load-more, telling it whether
	 * the request succeeded.
	 */
	private void finish(PullToRefreshLayout pullToRefreshLayout, boolean isRefresh, int state) {
		if (isRefresh) {
			pullToRefreshLayout.refreshFinish(state);
		} else {
			pullToRefreshLayout.loadmoreFinish(state);
			if (state == 1) {
				page--; // a failed load-more gives its page back
			}
		}
	}

	@Override
	public void onShare(Forum forum) {
		CustomShareBoard.share(this);
	}
}
