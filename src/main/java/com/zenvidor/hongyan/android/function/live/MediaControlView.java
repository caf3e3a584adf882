/*
 * Only an inflatable LinearLayout; MediaController finds its play button, seek bar and time text
 * by id and wires them.
 */
package com.zenvidor.hongyan.android.function.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A replay's control bar (play/pause, seek bar and time, the gift button and the top contributor),
 * driven by MediaController.
 */
public class MediaControlView extends LinearLayout {

    public MediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
