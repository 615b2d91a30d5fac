/*
 * Hosts the first Pullable child in a vertical layout, with a hidden tip above it and another
 * below it. dispatchTouchEvent resets the gesture on each finger down and passes moves and the
 * release to checkPull. checkPull measures the pull from where the content reached its top or
 * bottom. Past touchSlop a tip shows a hint; past three times that distance, a refresh or
 * load-more starts once per gesture and blocks further pulls until its finish method is called.
 */
package com.telradex.cth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telradex.cth.R;

/**
 * 下拉刷新、上拉加载布局：内容为唯一实现了Pullable的子控件，
 * 在其上方加头部提示，下方加底部提示（无动画）
 */
public class PullToRefreshLayout extends LinearLayout {

	/**
	 * onShow fires on every finger down. onRefresh and onLoadMore must be answered with
	 * refreshFinish or loadmoreFinish, because pulls are ignored until then.
	 */
	public interface OnRefreshListener {
		/** 刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

		/** 手指按下 */
		void onShow();
	}

	private OnRefreshListener mListener;
	private View pullableView;// 内容
	private TextView headView;// 头部：下拉刷新/正在刷新
	private TextView footView;// 底部：上拉加载/正在加载
	/**
	 * Cleared only by refreshFinish; while it or isLoading is set, checkPull does nothing and
	 * hideHints keeps the running tip.
	 */
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	private boolean triggered = false;// 本次手势是否已触发
	private boolean pullingUp = false;// 上拉已开始：底部提示使内容变矮，不再要求内容到底
	private float downStartY;// 下拉起点（内容到顶时的位置）
	private float upStartY;// 上拉起点（内容到底时的位置）
	private int touchSlop;
	private int threshold;// 触发刷新/加载的距离

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: with a touch slop of 8 px, a hint appears after more than 8 px of pull and the
		// callback fires after more than 24 px.
		threshold = touchSlop * 3;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
				break;
			}
		}
		// With no Pullable child no tips are created, and checkPull returns early because
		// pullableView stays null.
		if (pullableView == null) {
			return;
		}
		// 内容占据剩余空间，头部和底部显示时不被挤出
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		pullableView.setLayoutParams(lp);
		headView = createTip(R.string.pull_to_refresh);
		footView = createTip(R.string.pull_to_load);
		int index = indexOfChild(pullableView);
		addView(headView, index);
		// Adding headView at the content's index moves the content to index + 1, so index + 2 puts
		// footView directly below it.
		addView(footView, index + 2);
	}

	private TextView createTip(int textId) {
		TextView tv = new TextView(getContext());
		tv.setText(textId);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * 自动刷新：显示正在刷新并回调onRefresh
	 */
	public void autoRefresh() {
		// Skips the pull checks, so the refreshing tip shows and onRefresh is called even if a
		// refresh or load is already running.
		startRefresh();
	}

	/**
	 * 刷新结束
	 * 
	 * @param refreshResult 0成功 1失败
	 */
	public void refreshFinish(int refreshResult) {
		isRefreshing = false;
		if (headView != null) {
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载结束
	 * 
	 * @param loadResult 0成功 1失败
	 */
	public void loadmoreFinish(int loadResult) {
		isLoading = false;
		if (footView != null) {
			footView.setVisibility(View.GONE);
		}
	}

	private void startRefresh() {
		isRefreshing = true;
		showTip(footView, false, 0);
		showTip(headView, true, R.string.refreshing);
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		isLoading = true;
		showTip(headView, false, 0);
		showTip(footView, true, R.string.loading);
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	private void showTip(TextView tip, boolean show, int textId) {
		if (tip == null) {
			return;
		}
		if (show) {
			tip.setText(textId);
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
	}

	/** 去掉拖动中的提示（正在刷新/加载的保留） */
	private void hideHints() {
		if (!isRefreshing) {
			showTip(headView, false, 0);
		}
		if (!isLoading) {
			showTip(footView, false, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downStartY = ev.getY();
			upStartY = ev.getY();
			triggered = false;
			pullingUp = false;
			if (mListener != null) {
				mListener.onShow();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkPull(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Checking on release lets a last stretch past the threshold still trigger; hideHints
			// then clears drag hints but keeps the tip of a refresh or load that has just started.
			checkPull(ev.getY());
			hideHints();
			break;
		case MotionEvent.ACTION_CANCEL:
			hideHints();
			break;
		default:
			break;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// 按下时总是接收，保证后续的移动事件能到达这里
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN || handled;
	}

	private void checkPull(float y) {
		if (!(pullableView instanceof Pullable) || triggered || isRefreshing || isLoading) {
			return;
		}
		Pullable pullable = (Pullable) pullableView;
		boolean canDown = pullable.canPullDown();
		boolean canUp = pullingUp || pullable.canPullUp();
		// 内容未到顶/底时（或手指往回移动时），起点随手指移动
		if (!canDown || y < downStartY) {
			downStartY = y;
		}
		if (!canUp || y > upStartY) {
			upStartY = y;
		}
		// Example: the list is at its top with the finger at y = 100; at y = 130, down is 30, over
		// a 24 px threshold, so a refresh starts. Had the top been reached only at y = 110,
		// downStartY would have followed the finger there and down would be 20, giving only the
		// hint.
		float down = y - downStartY;
		float up = upStartY - y;
		pullingUp = canUp && up > touchSlop;
		// Refresh is tested first, so it wins if both distances pass the threshold in the same
		// event.
		if (canDown && down > threshold) {
			triggered = true;
			startRefresh();
		} else if (canUp && up > threshold) {
			triggered = true;
			startLoadMore();
		} else if (canDown && down > touchSlop) {
			showTip(footView, false, 0);
			showTip(headView, true, R.string.pull_to_refresh);
		} else if (canUp && up > touchSlop) {
			showTip(headView, false, 0);
			showTip(footView, true, R.string.pull_to_load);
		} else {
			hideHints();
		}
	}
}
