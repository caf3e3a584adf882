/*
 * Holds the ordered buttons for one row, together with the adapter view type the row was built
 * for. The view type lets a creator fill different menus per type.
 */
package com.zenvidor.hongyan.android.view.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row, made for the row's view type.
 */
public class SwipeMenu {

    /**
     * Items show in the order added and are laid out right-aligned. The list is handed out live.
     */
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private final int viewType;

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * The adapter's view type of the row.
     */
    public int getViewType() {
        return viewType;
    }
}
