/*
 * Swallows a second click on the same view within 200 ms and passes every other click to
 * onClickDebounced.
 */
package com.zenvidor.hongyan.android.common;

import android.view.View;

/**
 * 防止连击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private View lastView;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        if (isDoubleClick(v)) {
            return;
        }
        onClickDebounced(v);
    }

    /**
     * A click on a different view always passes and becomes the new reference. On the same view,
     * clicks at 0, 150 and 250 ms give pass, swallow, pass, because a swallowed click leaves
     * lastClickTime unchanged. A negative delta counts as a pass.
     */
    private boolean isDoubleClick(View view) {
        boolean isDBClick = false;
        if (lastView != view) {
            lastView = view;
            lastClickTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            long delta = now - lastClickTime;
            if (delta >= 0 && delta <= 200) {
                isDBClick = true;
            } else {
                lastClickTime = now;
            }
        }
        return isDBClick;
    }

    public abstract void onClickDebounced(View view);
}
