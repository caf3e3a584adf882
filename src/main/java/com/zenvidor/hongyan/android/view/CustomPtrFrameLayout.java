/*
 * A PtrFrameLayout that creates a CustomPtrHeader in its constructor, installs it, and forwards
 * the refresh result to it.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh around one list, with the app's header.
 */
public class CustomPtrFrameLayout extends PtrFrameLayout {

    private CustomPtrHeader header;

    public CustomPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One header serves as both the view shown and the UI handler, so it hears every change in
        // the pull state.
        header = new CustomPtrHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    public CustomPtrHeader getCustomPtrHeader() {
        return header;
    }

    public void setEnabledRefresh(boolean enabled) {
        // Turns the whole view on or off through setEnabled.
        setEnabled(enabled);
    }

    /**
     * Tells in the header whether the refresh worked; refreshComplete() then closes it.
     */
    public void setRefreshStatu(boolean success) {
        header.setRefreshStatus(success);
    }
}
