/*
 * Shows the forum post list with pull-to-refresh paging, taking the user id from MainActivity.id.
 * A fresh adapter is built when the view is created. It is built again when the static is_need_re
 * flag is set and the fragment resumes or becomes visible, so login changes rebuild the list.
 * getData posts the user id and page and passes the parsed posts to the adapter. finish stops the
 * matching spinner and takes back a failed load-more's page.
 */
package com.telradex.cth.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telradex.cth.R;
import com.telradex.cth.activity.MainActivity;
import com.telradex.cth.adapter.ForumAdapter;
import com.telradex.cth.entity.Forum;
import com.telradex.cth.utils.GsonUtil;
import com.telradex.cth.utils.HttpRequestCallBack;
import com.telradex.cth.utils.HttpUtils;
import com.telradex.cth.utils.ToastUtil;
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
 * 论坛列表
 */
public class ForumFragment extends Fragment implements MainActivity.onShareCallBack,
		PullToRefreshLayout.OnRefreshListener {
	private static String METHOD = "getForum.do";
	/** 登录、退出后置为true，下次显示时重新加载 */
	public static boolean is_need_re = false;
	private PullToRefreshLayout ptrl;
	private ListView listView;
	private ForumAdapter forumAdapter;
	/**
	 * Zero-based index of the last page requested. Load-more increments it before the request is
	 * sent.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum, container, false);
		ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.content_view);
		reload();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (is_need_re) {
			reload();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// ptrl is null until onCreateView runs, and the pager can call this before the view
		// exists. reload needs those views, so it waits for them.
		if (isVisibleToUser && is_need_re && ptrl != null) {
			reload();
		}
	}

	/**
	 * 新的适配器读取当前用户，再刷新列表
	 */
	private void reload() {
		// is_need_re is static, so other screens can set it without holding a reference. Clearing
		// it first means onResume and a visibility change together rebuild only once.
		is_need_re = false;
		forumAdapter = new ForumAdapter(getActivity(), getActivity().getLayoutInflater(), this);
		listView.setAdapter(forumAdapter);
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
		// A logged-out user has a null id, which is sent as an empty string.
		list.add(new BasicNameValuePair("userId", MainActivity.id == null ? "" : MainActivity.id));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		HttpUtils.getInstance().doPost(getActivity(), METHOD, list, new HttpRequestCallBack() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					List<Forum> forums = GsonUtil.getInstance().fromJson(
							json.getJSONObject("result").getJSONArray("list").toString(),
							new TypeToken<List<Forum>>() {
							}.getType());
					// An empty result means no more posts. On load-more the page is taken back: if
					// page 2 is empty, page returns to 1, so the next pull asks for 2 again.
					if (forums.size() == 0) {
						if (!isRefresh) {
							ForumFragment.this.page--;
						}
						ToastUtil.showShort(getActivity(), "没有更多数据了");
					}
					forumAdapter.setData(forums, isRefresh);
					forumAdapter.notifyDataSetChanged();
					finish(pullToRefreshLayout, isRefresh, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(JSONObject json) {
				ToastUtil.showShort(getActivity(), json.optString("message"));
				finish(pullToRefreshLayout, isRefresh, 1);
			}

			@Override
			public void onTimeout() {
				ToastUtil.showShort(getActivity(), getString(R.string.timeout));
				finish(pullToRefreshLayout, isRefresh, 1);
			}
		});
	}

	/**
	 * Stops the spinner that started the request. State 0 means success and 1 means failure; these
	 * are the only values passed.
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
		CustomShareBoard.share(getActivity());
	}
}
