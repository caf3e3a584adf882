/*
 * Lets list screens drive the grid and linear beauty adapters the same way. A screen hands over a
 * TabGirlBean, reports whether the list is visible so redraws can wait, and sets the loading state
 * shown in the last row.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.view.CustomViewPager;

/**
 * A beauty list's adapter (a RecyclerView.Adapter): beauty rows (view type 2) and a last row with
 * the loading state (0 more to pull, 1 loading, 2 failed, 3 no more).
 */
public interface BaseGirlAdapter {

    void setData(TabGirlBean data);

    /**
     * How many items make up one row of the list.
     */
    int getChildCount();

    void release();

    /**
     * Whether the list is on screen; changes wait until it is.
     */
    void setVisible(boolean visible);

    /**
     * Shows the beauties again (their greeted state may have changed).
     */
    void refresh();

    /**
     * The state picks the last row's text, so it must stay within 0 to 3.
     */
    void setState(int state);

    void setInterceptListener(CustomViewPager.InterceptListener listener);

    int getItemCount();

    int getItemViewType(int position);

    GirlBean getItem(int position);
}
