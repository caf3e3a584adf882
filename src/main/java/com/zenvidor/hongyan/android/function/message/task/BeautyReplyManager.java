/*
 * Inserts a local tip into a private conversation three minutes after start, unless a message from
 * the other side arrives first. The one shared instance registers on the app event bus when it is
 * built. getInstance refreshes the current user's id on every call, and that id becomes the tip's
 * sender. A flag in shared preferences records that the timer was started, so later calls to start
 * return at once, even after a restart. release cancels any pending tip and unregisters from the
 * event bus.
 */
package com.zenvidor.hongyan.android.function.message.task;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.ResUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.Timer;
import java.util.TimerTask;

public class BeautyReplyManager {
    public static BeautyReplyManager instance;
    private String userId;
    private String targetId;
    private Timer timer;
    private TimerTask timerTask;
    private SharedPrefs preferences;

    private BeautyReplyManager() {
        sfApplication.registerEventBus(this);
        preferences = SharedPrefs.getInstance(sfApplication.getAppContext());
    }

    public static BeautyReplyManager getInstance() {
        if (instance == null) {
            synchronized (BeautyReplyManager.class) {
                if (instance == null) {
                    instance = new BeautyReplyManager();
                }
            }
        }
        instance.userId = AccountManager.getInstance().getUser().getUid();
        return instance;
    }

    public void start(String targetId) {
        boolean isStart = preferences.getBoolean("beauty_reply_is_start", false);
        if (isStart) {
            return;
        }
        this.targetId = targetId;
        startTimer();
    }

    private void startTimer() {
        preferences.putBoolean("beauty_reply_is_start", true);
        preferences.commit();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendTip(ResUtils.getString(R.string.str_beauty_message_tips));
                // The timer is cancelled after the tip so that its background thread ends;
                // cancelling from inside the running task is allowed.
                cancelTimer();
            }
        };
        // 1000 * 60 * 3 = 180,000 ms, three minutes, and it runs once.
        timer.schedule(timerTask, 1000 * 60 * 3);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void sendTip(String message) {
        InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(message);
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, userId, informationNotificationMessage, null);
    }

    /**
     * The event bus calls this on the main thread for each received message; only a message whose
     * sender is targetId stops the tip.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        if (TextUtils.equals(event.getMessage().getSenderUserId(), targetId)) {
            cancelTimer();
        }
    }

    public static void release() {
        if (instance != null) {
            instance.cancelTimer();
            sfApplication.unregisterEventBus(instance);
        }
    }
}
