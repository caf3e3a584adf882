/*
 * One method, called by ListCallback and PagingCallback with the rows to show.
 */
package com.zenvidor.hongyan.android.common.paging;

import java.util.List;

/**
 * A list view's adapter that shows the rows it is handed.
 */
public interface ListUpdater<T> {

    void updateList(List<T> list);
}
