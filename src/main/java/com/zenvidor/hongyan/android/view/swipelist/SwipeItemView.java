/*
 * One list row as a FrameLayout that stacks the adapter's content view over a right-aligned strip
 * of menu buttons. The menu's total width is summed once from the items' widths. It bounds how far
 * the content may slide left. Open or closed is read from the content's translationX alone, so
 * opening and closing are just changes of that translation.
 */
package com.zenvidor.hongyan.android.view.swipelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of a SwipeMenuListView: the adapter's view over its menu, which shows as the content slides
 * left.
 */
public class SwipeItemView extends FrameLayout {

    /**
     * Reports the row and the index of the tapped button within the menu's item list.
     */
    interface OnMenuClickListener {
        void onMenuClick(SwipeItemView view, int index);
    }

    private final View contentView;
    private final SwipeMenu menu;
    /**
     * The sum of the items' pixel widths when the row was built. It is the furthest the content
     * can slide, and later changes to the items do not affect it.
     */
    private final int menuWidth;
    /**
     * Set by the list's adapter on every getView, so it follows the row when the view is recycled
     * for another position.
     */
    private int position;

    SwipeItemView(Context context, View contentView, SwipeMenu menu, final OnMenuClickListener listener) {
        super(context);
        this.contentView = contentView;
        this.menu = menu;
        LinearLayout menuView = new LinearLayout(context);
        menuView.setGravity(Gravity.END);
        int width = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // This copies i into a final local so each click listener reports its own button's
            // index.
            final int index = i;
            View itemView = items.get(i).createView();
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick(SwipeItemView.this, index);
                }
            });
            menuView.addView(itemView);
            width += items.get(i).getWidth();
        }
        menuWidth = width;
        // The menu is added first and the content second, so the content covers the menu until it
        // is translated left.
        addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * Any left offset counts, even a partial drag. After settle the offset is either 0 or
     * -menuWidth.
     */
    boolean isOpen() {
        return contentView.getTranslationX() < 0;
    }

    /**
     * Slides the content offset pixels from its closed place, within the menu's width.
     */
    void slide(float offset) {
        // Offsets are clamped to [-menuWidth, 0]. With a 200 px menu, an offset of -250 becomes
        // -200 and +30 becomes 0.
        contentView.setTranslationX(Math.max(-menuWidth, Math.min(0, offset)));
    }

    /**
     * Opens when slid past half the menu, else closes.
     */
    void settle() {
        // With a 200 px menu, the threshold is -100. At -150 the row snaps open to -200, and at
        // -80 it snaps shut to 0.
        slide(contentView.getTranslationX() < -menuWidth / 2f ? -menuWidth : 0);
    }

    void close() {
        slide(0);
    }
}
