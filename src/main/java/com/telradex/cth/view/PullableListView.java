/*
 * Tells the pull layout whether this list sits at its top or fully shows its last row; an empty
 * list allows both pulls.
 */
package com.telradex.cth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			// 没有item时可以下拉
			return true;
		}
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// Child 0 is the first visible row; a negative top means it is partly scrolled out above
		// the list.
		View first = getChildAt(0);
		// 第一个item在顶部
		return first == null || first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			// 没有item时可以上拉
			return true;
		}
		if (getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// Visible children are indexed from the first visible position, so this index gives the
		// last row's view.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		// 最后一个item完全显示
		return last != null && last.getBottom() <= getMeasuredHeight();
	}
}
