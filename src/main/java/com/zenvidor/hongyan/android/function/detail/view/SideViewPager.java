/*
 * Extends ViewPager to report drags that go past the first or last page by more than criticalValue
 * pixels. dispatchTouchEvent records where the finger went down, and onTouchEvent compares each
 * move against that point, calling the listener on every qualifying move event.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SideViewPager extends ViewPager {

    /**
     * Drag distance threshold in pixels, the unit of MotionEvent.getX; 200 unless setCriticalValue
     * changes it.
     */
    private int criticalValue = 200;

    public interface OnSideListener {
        void onStartSide();

        void onEndSide();
    }

    private OnSideListener sideListener;

    public void setOnSideListener(OnSideListener sideListener) {
        this.sideListener = sideListener;
    }

    public void setCriticalValue(int value) {
        this.criticalValue = value;
    }

    public SideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideViewPager(Context context) {
        this(context, null);
    }

    private int downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because dispatchTouchEvent sees the down event even when a child
                // handles it and onTouchEvent does not.
                downX = (int) ev.getX();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //response end side
                if (downX - ev.getX() > criticalValue && getCurrentItem() == getAdapter().getCount() - 1) {
                    if (sideListener != null) {
                        sideListener.onEndSide();
                    }
                }
                //response start side
                if (ev.getX() - downX > criticalValue && getCurrentItem() == 0) {
                    if (sideListener != null) {
                        sideListener.onStartSide();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
