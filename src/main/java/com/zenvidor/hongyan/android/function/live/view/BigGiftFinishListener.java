/*
 * Runs after the layout has hidden itself and cleared busy, so isBusy() is already false inside
 * onFinish.
 */
package com.zenvidor.hongyan.android.function.live.view;

/**
 * Called by LiveBigGiftLayout when a big gift's animation has ended.
 */
public interface BigGiftFinishListener {
    void onFinish();
}
