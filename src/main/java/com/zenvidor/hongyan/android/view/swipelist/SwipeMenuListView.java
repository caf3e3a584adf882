/*
 * Wraps the app's adapter so each row becomes a SwipeItemView, and takes over horizontal drags to
 * slide a row's content over its menu. A down event picks the touched row and closes any other
 * open row. A move that is past the touch slop and more horizontal than vertical is intercepted,
 * and from then on onTouchEvent drives the slide until up or cancel settles the row. Menu taps
 * close the row and report its adapter position, its menu and the button index.
 */
package com.zenvidor.hongyan.android.view.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.zenvidor.hongyan.android.view.LoadMoreListView;

/**
 * A list whose rows slide left to show a menu that the creator fills. A menu tap is reported with
 * the row's adapter position (header views not counted).
 */
public class SwipeMenuListView extends LoadMoreListView implements SwipeItemView.OnMenuClickListener {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Distance in pixels a finger must travel before a move counts as a drag rather than a tap.
     */
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float downX;
    private float downY;
    /**
     * The touched row's translationX at the down event, so dragging an already open row continues
     * from its open place instead of jumping back.
     */
    private float startOffset;
    /**
     * True from the intercepted move until up or cancel. While it is false, onTouchEvent leaves
     * everything to the list.
     */
    private boolean swiping;
    private SwipeItemView touchedView;
    /**
     * The one row left open after the last swipe, or null. Only one row is kept open at a time.
     */
    private SwipeItemView openView;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so rows always come back as SwipeItemView. null is passed
        // through to clear the list.
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    @Override
    public void onMenuClick(SwipeItemView view, int index) {
        // The row closes before the listener runs, so a listener that changes the data sees a
        // closed row.
        view.close();
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(view.getPosition(), view.getMenu(), index);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives -1 off any row. Subtracting the first visible position
                // maps the list position to a child index, and an out-of-range index gives null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchedView = child instanceof SwipeItemView ? (SwipeItemView) child : null;
                // Touching any other row, or empty space, closes the open row. Touching the open
                // row keeps it open so it can be dragged back.
                if (openView != null && openView != touchedView) {
                    openView.close();
                    openView = null;
                }
                startOffset = touchedView == null ? 0 : touchedView.getContentView().getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Example: a move of 30 px right and 10 px down, with a slop of 16, is
                // intercepted. A move of 10 px right and 30 px down is left for vertical
                // scrolling.
                if (touchedView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        // Otherwise the list keeps normal handling: scrolling, item clicks, and taps on the menu
        // buttons.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: a row opened at -200 and dragged 50 px right is placed at -150, and
                // slide clamps the result.
                touchedView.slide(startOffset + ev.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedView.settle();
                // After settling, the row is either fully open and remembered, or closed and
                // forgotten.
                openView = touchedView.isOpen() ? touchedView : null;
                swiping = false;
                break;
        }
        return true;
    }

    /**
     * Wraps each row of the app's adapter with its swipe menu.
     */
    private class SwipeAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        SwipeAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Recycled rows keep the menu built for them. This holds because the list only recycles a
         * view for a position of the same view type, which getItemViewType passes through.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeItemView itemView;
            if (convertView instanceof SwipeItemView) {
                itemView = (SwipeItemView) convertView;
                // A reused row is closed first, so an open state never carries over to another
                // item.
                itemView.close();
                adapter.getView(position, itemView.getContentView(), parent);
            } else {
                // A fresh menu is made per new row view, not per position, so the creator runs
                // only as rows are first built.
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                itemView = new SwipeItemView(getContext(), adapter.getView(position, null, parent), menu,
                        SwipeMenuListView.this);
            }
            itemView.setPosition(position);
            return itemView;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
