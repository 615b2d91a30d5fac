/*
 * A ScrollView that reports to Pullable callers that it can be pulled down only when scrolled to
 * the very top, and never pulled up.
 */
package com.telradex.cth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义下拉刷新控件
 */
public class PullableScrollView extends ScrollView implements Pullable
{

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PullableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PullableScrollView(Context context)
    {
        super(context);
    }

    @Override
    public boolean canPullDown()
    {
        // getScrollY is 0 only when no content is scrolled off the top.
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp()
    {
        return false;
    }

}
