/*
 * A ViewPager that only adds the InterceptListener callback type; its constructor passes XML
 * attributes through unchanged.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager inside a scrolling list. Its InterceptListener hears when a pager claims the touch,
 * so the list and the pull-to-refresh leave the swipe to it.
 */
public class CustomViewPager extends ViewPager {

    public interface InterceptListener {
        void onInterceptChanged(boolean disallowIntercept);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
