/*
 * Callback that RepeatSendButton invokes when its countdown reaches zero.
 */
package com.zenvidor.hongyan.android.function.live.view;

public interface TimerFinishListener {
    void onTimerFinish();
}
