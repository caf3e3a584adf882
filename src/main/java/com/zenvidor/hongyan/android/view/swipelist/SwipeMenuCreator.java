/*
 * Callback that fills each new SwipeMenu, once per newly built row view.
 */
package com.zenvidor.hongyan.android.view.swipelist;

/**
 * Fills the menu a row of a SwipeMenuListView shows when swiped left.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
