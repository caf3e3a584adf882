/*
 * A single-line TextView that scrolls its own content with a linear Scroller installed through
 * setScroller. computeScroll notices when the Scroller finishes and notifies the listener once per
 * run. setMaxViewWidth must come before startScroll, because both the start point and the distance
 * depend on it.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line ticker: startScroll moves its text across from the right edge until it has left on
 * the left, then tells the OnScrollEndListener.
 */
public class ScrollForeverTextView extends TextView {

    /** Speed: milliseconds per pixel. */
    private static final int PIXEL_DURATION = 10;

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    private final Scroller scroller;
    /**
     * Width of the visible window; it also caps the width of the view.
     */
    private int maxViewWidth;
    /**
     * Set by startScroll and cleared when the end is reported, so the listener fires once per run.
     */
    private boolean scrolling;
    private OnScrollEndListener onScrollEndListener;

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    public void setMaxViewWidth(int maxViewWidth) {
        this.maxViewWidth = maxViewWidth;
        setMaxWidth(maxViewWidth);
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        onScrollEndListener = listener;
    }

    public void setScrollText(CharSequence text) {
        setText(text);
    }

    public void startScroll() {
        // Travel is the window width plus the text width; a 300px window and 500px of text give
        // 800px over 8000ms.
        int distance = maxViewWidth + (int) getPaint().measureText(getText().toString());
        // Starting at scrollX -maxViewWidth puts the text just past the right edge, and ending at
        // the text width moves it fully past the left edge.
        scroller.startScroll(-maxViewWidth, 0, distance, 0, distance * PIXEL_DURATION);
        scrolling = true;
        // Starts the draw pass that calls computeScroll.
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // TextView's computeScroll advances the Scroller; once it reports finished, the run is
        // over.
        if (scrolling && scroller.isFinished()) {
            scrolling = false;
            if (onScrollEndListener != null) {
                onScrollEndListener.onScrollEnd();
            }
        }
    }
}
