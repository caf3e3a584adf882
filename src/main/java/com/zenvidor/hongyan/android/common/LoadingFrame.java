/*
 * A FrameLayout holding a spinner and a tappable error line; show() makes at most one of them
 * visible and hides the whole frame when neither is. A tap on the error line goes back to the
 * spinner and then asks the retry listener to load again. The caller finishes with showContent or
 * showError.
 */
package com.zenvidor.hongyan.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

/**
 * Laid over a screen's content: a spinner while it loads, an error line to tap for a retry when
 * loading failed, nothing once the content shows.
 */
public class LoadingFrame extends FrameLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    private final ProgressBar progressBar;
    private final TextView errorView;
    private OnRetryListener retryListener;

    public LoadingFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        // The spinner keeps its own size and sits centred.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.loading_failed_retry);
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shows before onRetry runs, so a retry that fails at once can still
                // end on showError.
                showLoading();
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        // The error line is added after the spinner and fills the frame, so it draws on top and
        // takes taps anywhere over the content.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The frame starts GONE, so it covers nothing until showLoading or showError is called.
        showContent();
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public void showLoading() {
        show(progressBar);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    private void show(View shown) {
        progressBar.setVisibility(shown == progressBar ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        // Passing null hides both children and the frame itself; passing either child shows only
        // that child.
        setVisibility(shown != null ? VISIBLE : GONE);
    }
}
