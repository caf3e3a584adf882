/*
 * Builds one equal-width TextView tab per page of the pager's adapter and keeps them in step with
 * the pager. A tap sets the pager's page, and the pager's onPageSelected calls select, which marks
 * and colours the tab of that page.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * A row of tabs over a ViewPager, one per page: shows the page titles, marks the shown page, and a
 * tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        // Earlier tabs are removed, so a new call rebuilds the row from the adapter as it is at
        // that moment.
        removeAllViews();
        // The pager must have its adapter set before this call.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each tab keeps its own index for its click.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the page already showing, since no page-change callback comes for it.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Every tab is set, so exactly one is selected when position is in range and none
            // otherwise.
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.buy_pink : R.color.buy_text_grey));
        }
    }
}
