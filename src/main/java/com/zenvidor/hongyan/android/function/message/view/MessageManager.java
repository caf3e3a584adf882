/*
 * One instance is made for each screen, from that screen's activity.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;

/**
 * The messages left on a screen; the profile makes one for itself.
 */
public class MessageManager {

    public MessageManager(Activity activity) {
    }
}
