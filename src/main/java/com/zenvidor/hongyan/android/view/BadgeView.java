/*
 * A white TextView that adds itself to its target layout when constructed and is placed in one of
 * four corners through layout params. setBadgePosition builds alignment rules when the target is a
 * RelativeLayout and gravity otherwise. show and hide only change visibility.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small count shown on a corner of a target view (a RelativeLayout or FrameLayout), hidden until
 * show().
 */
public class BadgeView extends TextView {

    /**
     * Codes for setBadgePosition; any other value counts as neither top nor left, so it lands
     * bottom-right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final ViewGroup target;

    public BadgeView(Context context, View target) {
        super(context);
        // The cast throws ClassCastException when the target is not a ViewGroup.
        this.target = (ViewGroup) target;
        setTextColor(Color.WHITE);
        setVisibility(GONE);
        // Added before the params are set, so setBadgePosition replaces whatever params the parent
        // assigned.
        this.target.addView(this);
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    public void setBadgePosition(int position) {
        // For example POSITION_BOTTOM_LEFT (3) gives top false and left true.
        boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
        boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
        if (target instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            setLayoutParams(params);
        } else {
            // Any target that is not a RelativeLayout gets FrameLayout params; TOP_RIGHT, for
            // example, gives Gravity.TOP | Gravity.RIGHT.
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (top ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM)
                    | (left ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT)));
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
