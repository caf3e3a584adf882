/*
 * Registers itself on the window's layout events when constructed, measures the visible frame on
 * each layout pass, and calls the listener only when the keyboard state flips. release() must be
 * called to stop listening, or the helper keeps being called for as long as the view tree lives.
 */
package com.zenvidor.hongyan.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard comes up or goes down on a screen: the keyboard is up while the
 * window's visible frame is shorter than the screen by more than a quarter.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardVisibilityListener {
        void onInputVisibilityChanged(boolean visible);
    }

    private final View rootView;
    private final OnKeyboardVisibilityListener listener;
    private boolean visible;

    public KeyboardHelper(Activity activity, OnKeyboardVisibilityListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int height = rootView.getRootView().getHeight();
        // With a 1920 px root and the frame ending at 1100, 820 px are hidden, more than 480, so
        // the keyboard counts as up; a root of height 0, before the first layout, counts as down.
        boolean nowVisible = height > 0 && height - frame.bottom > height / 4;
        // visible starts false, so nothing is reported until the keyboard first appears.
        if (nowVisible != visible) {
            visible = nowVisible;
            listener.onInputVisibilityChanged(visible);
        }
    }

    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
