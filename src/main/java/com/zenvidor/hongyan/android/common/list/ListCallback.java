/*
 * Passes each successful page answer straight to the updater and keeps no rows of its own.
 */
package com.zenvidor.hongyan.android.common.list;

import android.view.View;

import com.zenvidor.hongyan.android.common.paging.ListUpdater;

import java.util.List;

/**
 * Hands a paged list's answers to its adapter: each answer holds all rows loaded so far and the
 * next page to ask for (0 when none follows). The empty view, when given, shows while there are
 * no rows.
 */
public class ListCallback<T> {

    private final ListUpdater<T> updater;
    private final View emptyView;

    public ListCallback(ListUpdater<T> updater, View emptyView) {
        this.updater = updater;
        this.emptyView = emptyView;
    }

    public void onSuccess(List<T> list, int nextPage) {
        updater.updateList(list);
        if (emptyView != null) {
            // A null list counts as empty, so the empty view shows; the updater still receives
            // that null list.
            emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void onFailure(String errorMsg) {
    }
}
