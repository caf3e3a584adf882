/*
 * Collects the pages of one paged request in its own list and, after every page, hands the adapter
 * the whole list so far and updates the empty view.
 */
package com.zenvidor.hongyan.android.common.paging;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a paged request's answers to an adapter: the first page replaces its rows, each further
 * page is added below them. isEnd is 1 when no page follows. The empty view, when given, shows
 * while there are no rows.
 */
public class PagingCallback<T> {

    private final ListUpdater<T> updater;
    private final View emptyView;
    /**
     * All rows loaded so far; the adapter gets a new copy each time, so later pages never change a
     * list it already holds.
     */
    private final List<T> items = new ArrayList<>();

    public PagingCallback(ListUpdater<T> updater, View emptyView) {
        this.updater = updater;
        this.emptyView = emptyView;
    }

    public void onSuccess(List<T> list, int isEnd) {
        // A first page starts the list over: after 20 rows plus a further page of 20 (40 in all),
        // a refresh returning 20 leaves 20.
        items.clear();
        show(list);
    }

    public void onError(String error) {
    }

    public void onLoadMoreSuccess(List<T> list, int isEnd) {
        show(list);
    }

    public void onLoadMoreError(String error) {
    }

    private void show(List<T> list) {
        // A null page adds nothing but still refreshes the adapter and the empty view.
        if (list != null) {
            items.addAll(list);
        }
        updater.updateList(new ArrayList<>(items));
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
