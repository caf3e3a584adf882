/*
 * Callback for a changing scroll offset, and for the end of a scroll.
 */
package com.zenvidor.hongyan.android.view.listener;

/**
 * Hears a list scroll: t is how far its content has scrolled, oldt how far it was before.
 */
public interface UpDownScrollListener {

    void onScrollChanged(int l, int t, int oldt);

    void onScrollEnd();
}
