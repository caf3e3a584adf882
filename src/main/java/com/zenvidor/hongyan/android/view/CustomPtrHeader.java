/*
 * A TextView header that implements PtrUIHandler and changes its text as the frame reports the
 * pull state: pull-down on reset and prepare, release-to-refresh once pulled past the refresh
 * offset, and refreshing when the refresh begins. The result text from setRefreshStatus stays up
 * through completion and is replaced at the next reset. Every position change is also passed to an
 * optional listener.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.DensityUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The pull-to-refresh header: a line telling the pull's state, then whether the refresh worked.
 */
public class CustomPtrHeader extends TextView implements PtrUIHandler {

    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    private OnPositionChangeListener positionChangeListener;

    public CustomPtrHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Fixed height of 50dp, converted to pixels.
        setHeight(DensityUtils.dp2px(50));
        setText(R.string.ptr_pull_down);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        positionChangeListener = listener;
    }

    /**
     * Shown from the moment the refresh ends until the header closes.
     */
    public void setRefreshStatus(boolean success) {
        setText(success ? R.string.ptr_refresh_success : R.string.ptr_refresh_failed);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setText(R.string.ptr_pull_down);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText(R.string.ptr_refreshing);
    }

    /**
     * Left empty so that the success or failure text stays visible until the header resets.
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only while a finger is down in the prepare state. With an offset to refresh of 80px, a
        // pull to 90px reads release-to-refresh, and dropping back to 60px reads pull-down again.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            setText(indicator.getCurrentPosY() >= frame.getOffsetToRefresh()
                    ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down);
        }
        // Reported in pixels on every position change, whatever the state.
        if (positionChangeListener != null) {
            positionChangeListener.onPositionChanged(indicator.getCurrentPosY());
        }
    }
}
