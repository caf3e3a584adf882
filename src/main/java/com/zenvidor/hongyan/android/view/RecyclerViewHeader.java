/*
 * A RelativeLayout that sits over a RecyclerView and makes room for itself with an item decoration
 * that pushes the first numberOfChildren items down by the header's height. When followScroll is
 * set, a scroll listener moves the header up by the list's vertical scroll offset so that it
 * scrolls away with the list. attachTo installs both on a list and removes them from any earlier
 * one.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a list: the list's first row (its first numberOfChildren items)
 * starts below it, and it scrolls away with the list.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;
    private boolean followScroll;
    /**
     * 1 suits a single-column list; a grid with 3 columns needs 3 so that its whole top row is
     * offset.
     */
    private int numberOfChildren = 1;

    private final RecyclerView.ItemDecoration offset = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Views being removed report NO_POSITION (-1), which the >= 0 check skips.
            int position = parent.getChildAdapterPosition(view);
            if (position >= 0 && position < numberOfChildren) {
                // An explicit positive layout height wins over the measured height, which is 0
                // before layout. A height of 200px gives each top item a 200px top offset, while
                // wrap or match height falls back to getHeight().
                outRect.top = getLayoutParams() != null && getLayoutParams().height > 0
                        ? getLayoutParams().height : getHeight();
            }
        }
    };

    private final RecyclerView.OnScrollListener follower = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (followScroll) {
                // Negative offset: after the list has scrolled 120px, the header sits 120px above
                // where it started.
                setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        }
    };

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaching again (to take a new height) replaces the earlier attachment.
     */
    public void attachTo(RecyclerView recyclerView, boolean followScroll) {
        if (this.recyclerView != null) {
            // Taken off the old list so that it stops padding its top items for a header that has
            // moved away.
            this.recyclerView.removeItemDecoration(offset);
            this.recyclerView.removeOnScrollListener(follower);
        }
        this.recyclerView = recyclerView;
        this.followScroll = followScroll;
        recyclerView.addItemDecoration(offset);
        recyclerView.addOnScrollListener(follower);
    }

    /**
     * How many items make up the list's first row (the columns of a grid).
     */
    public void setNumberOfChildren(int numberOfChildren) {
        this.numberOfChildren = numberOfChildren;
        if (recyclerView != null) {
            // Makes the list recompute its offsets with the new count.
            recyclerView.invalidateItemDecorations();
        }
    }
}
