/*
 * A RecyclerView whose scroll watcher, installed by initLoadMore, sums vertical deltas into
 * scrollY for the UpDownScrollListener and posts a load-more call when a downward scroll reaches
 * the end. Nothing is watched until initLoadMore is called. scrollY is reset to zero only by
 * scrollToPosition(0).
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zenvidor.hongyan.android.view.listener.UpDownScrollListener;

/**
 * A RecyclerView that asks for the next page when it is scrolled to its end, and tells how far it
 * has scrolled.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private UpDownScrollListener upDownScrollListener;
    /**
     * Running total of the dy values passed to onScrolled.
     */
    private int scrollY;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int oldScrollY = scrollY;
            scrollY += dy;
            if (upDownScrollListener != null) {
                // Passed as (0, new, old); x is always 0.
                upDownScrollListener.onScrollChanged(0, scrollY, oldScrollY);
            }
            // Only on downward scrolls that can no longer go further down, which can happen on
            // several onScrolled calls in a row.
            if (dy > 0 && loadMoreListener != null && !canScrollVertically(1)) {
                // Asked after the scroll, when the adapter may change again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onLoadMore();
                    }
                });
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == SCROLL_STATE_IDLE && upDownScrollListener != null) {
                upDownScrollListener.onScrollEnd();
            }
        }
    };

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnUpDownScrollListener(UpDownScrollListener listener) {
        upDownScrollListener = listener;
    }

    /**
     * Starts watching the scroll; calling it again keeps one watcher.
     */
    public void initLoadMore() {
        removeOnScrollListener(scrollListener);
        addOnScrollListener(scrollListener);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Jumping to the top resets the running total to match the list.
        if (position == 0) {
            scrollY = 0;
        }
    }
}
