/*
 * Repeats the header's who-sees-me count refresh on a Handler bound to the creating thread. The
 * interval is 1 minute during the first 24 hours after this user first opened the message list, 5
 * minutes after that, and the first-open time is kept in preferences. pause records when
 * refreshing stopped, and resume schedules the next refresh for the remaining part of the
 * interval.
 */
package com.zenvidor.hongyan.android.function.message.task;

import android.content.Context;
import android.os.Handler;

import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.view.MessageHeaderView;

public class MessageListRefresher {
    private long intervalMillis;
    private Handler handler = new Handler();
    private MessageHeaderView view;
    private Context context;
    private long pausedAt;
    /**
     * After each refresh the task reposts itself. With no view it pauses instead, which ends the
     * chain.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.refreshWhoSeeMeCount();
                handler.postDelayed(this, intervalMillis);
            } else {
                pause();
            }
        }
    };

    public MessageListRefresher(Context context, MessageHeaderView view) {
        this.context = context;
        this.view = view;
        initInterval();
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Refreshes at once. resume without an earlier pause waits a full interval instead.
     */
    public void start() {
        handler.post(refreshTask);
    }

    /**
     * 首次进入后24小时内刷新间隔为1分钟，之后为5分钟
     */
    private void initInterval() {
        SharedPrefs commonPrefs = SharedPrefs.getInstance(this.context, "preference_im", Context.MODE_PRIVATE);
        // The key includes the user uid, so each account keeps its own first-run time.
        long firstRunTime = commonPrefs.getLong("first_run_message_list_time" + AccountManager.getInstance().getUserInfo().getUid(), 0L);
        long interval = 1 * 60 * 1000;
        if (firstRunTime == 0) {
            firstRunTime = System.currentTimeMillis();
            commonPrefs.putLong("first_run_message_list_time" + AccountManager.getInstance().getUserInfo().getUid(), firstRunTime);
            commonPrefs.save();
        } else {
            long now = System.currentTimeMillis();
            // Integer division yields whole hours. Example: 30 hours gives 30 and the 5-minute
            // interval; 23.9 hours gives 23 and keeps 1 minute.
            long diff = (now - firstRunTime) / (1000 * 60 * 60);
            if (diff >= 24) {
                interval = 5 * 60 * 1000;
            }
        }
        setIntervalMillis(interval);
    }

    /**
     * pausedAt of 0 means no pause was recorded, so a full interval is waited. Example with a
     * 60000 ms interval: paused 20000 ms ago gives a post after 40000 ms; paused 90000 ms ago
     * gives a refresh now.
     */
    public void resume() {
        long now = System.currentTimeMillis();
        if (pausedAt > 0) {
            if (now - pausedAt > intervalMillis) {
                handler.post(refreshTask);
            } else {
                long remainingDelay = intervalMillis - (now - pausedAt);
                handler.postDelayed(refreshTask, remainingDelay);
            }
        } else {
            handler.postDelayed(refreshTask, intervalMillis);
        }
        // Cleared so that the next resume without a pause waits a full interval.
        pausedAt = 0;
    }

    public void pause() {
        if (handler != null && refreshTask != null){
            // The pause time lets resume keep the refresh rhythm instead of restarting the
            // interval.
            pausedAt = System.currentTimeMillis();
            handler.removeCallbacks(refreshTask);
        }
    }
}
