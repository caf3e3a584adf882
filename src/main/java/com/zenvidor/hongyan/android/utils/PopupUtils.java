/*
 * Builds a PopupWindow that a tap outside closes.
 */
package com.zenvidor.hongyan.android.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popups shown over a screen.
 */
public class PopupUtils {

    /**
     * A focusable popup of the given size around content; a tap outside closes it.
     */
    public static PopupWindow createPopup(View content, int width, int height) {
        PopupWindow popup = new PopupWindow(content, width, height, true);
        // A transparent background is set because a PopupWindow without one does not close on
        // outside taps on older Android versions.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        return popup;
    }
}
