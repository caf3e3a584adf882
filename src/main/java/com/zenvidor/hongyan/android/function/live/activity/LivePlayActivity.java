/*
 * Hosts playback of one live room or video: the room comes either as a serialized LiveBean in the
 * intent or as an id string, in which case LiveInfoRequest fetches it and hands it to the
 * LivePlayFragment. onCreate attaches the fragment and registers player listeners on it. For live
 * streams, completion and errors both go to checkLiveState, which either shows the live-over view
 * or pauses and resumes after 1500 ms. Info and prepared events drive the loading overlay, and a
 * touch down hides the keyboard.
 */
package com.zenvidor.hongyan.android.function.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.live.LivePlayFragment;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.function.live.bean.LiveState;
import com.zenvidor.hongyan.android.function.live.request.LiveInfoRequest;
import com.zenvidor.hongyan.android.function.live.request.LiveStateRequest;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.InputMethodUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.qukan.playsdk.IMediaPlayer;

public class LivePlayActivity extends IActivity {

    private static final String TAG = LivePlayActivity.class.getSimpleName();

    /**
     * Set from the intent or by LiveInfoRequest success; checkLiveState reads its id, so it must
     * be non-null before a completion or error event arrives.
     */
    private LiveBean liveBean;
    /**
     * Stays null when a bean was passed, since onCreate reads this extra only when the bean extra
     * is absent.
     */
    private String liveId;
    private LivePlayFragment playFragment;
    /**
     * Posts the delayed resume in checkLiveState.
     */
    private Handler handler = new Handler();


    /**
     * The extra key "livebean" must match the key onCreate reads.
     */
    public static void startWithBean(Context context, LiveBean liveBean) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra("livebean", liveBean);
        context.startActivity(intent);
    }

    /**
     * The id travels as a string and is later parsed with Integer.parseInt, so it must be a
     * decimal integer.
     */
    public static void startWithId(Context context, String liveId) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra("live_id", liveId);
        context.startActivity(intent);
    }

    /**
     * 不显示加载进度
     */
    private void hideLoading() {
        // Fades the overlay out; it is used on prepare and on 100 percent progress, while
        // removeLoading is used once the live has ended.
        playFragment.fadeOutLoading();
    }

    private void removeLoading() {
        playFragment.removeLoading();
    }

    /**
     * 点【关闭】按钮时恢复播放器状态
     */
    private void resetPlayer() {
        // Only the completion, prepared and error listeners are cleared, so the info and close
        // listeners set in onCreate stay active.
        playFragment.setOnCompletionListener(null);
        playFragment.setOnPreparedListener(null);
        playFragment.setOnErrorListener(null);
        playFragment.showLoading();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch ends this instance and starts a fresh one, so onCreate reads the new extras
        // rather than mixing them with the current room.
        if (intent != null) {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);

        // 初始化礼物数据
        GiftManager.getInstance().init();

        // The bean takes priority over the id.
        liveBean = (LiveBean) getIntent().getSerializableExtra("livebean");
        if (liveBean == null) {
            liveId = getIntent().getStringExtra("live_id");
        }
        AppLog.log(TAG, "savedInstanceState= " + savedInstanceState + "  mLiveId= " + liveId);
        // After recreation the fragment is found again by the "tag_play" tag; it is reloaded with
        // the intent bean, which is null when started by id, and the info request below then loads
        // it.
        if (savedInstanceState != null) {
            playFragment = (LivePlayFragment) getSupportFragmentManager().findFragmentByTag("tag_play");
            if (playFragment != null) {
                playFragment.loadLiveRoom(liveBean);
            }
        }


        if (playFragment == null) {
            playFragment = LivePlayFragment.newInstance(liveBean);
        }

        // 拉取直播间信息
        if (liveBean == null) {
            // parseInt throws NumberFormatException if the id is null or not numeric, so one of
            // the two extras must be present.
            new LiveInfoRequest(Integer.parseInt(liveId), new ApiCallbacks.RequestCallback<LiveBean>() {
                @Override
                public void onSuccess(LiveBean result) {
                    liveBean = result;
                    playFragment.loadLiveRoom(liveBean);
                }

                @Override
                public void onError(RequestError error) {
                    // Network availability picks the message: with a connection the room is
                    // reported unplayable, otherwise the device is reported offline.
                    int str = NetworkUtils.isNetworkAvailable(getBaseContext()) ? R.string.the_live_cannot_play : R.string.network_unconnected;
                    ToastUtils.show(str);
                    finish();
                }
            }).execute();
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A restored fragment is already added, and adding it again under the same tag would
        // duplicate it.
        if (!playFragment.isAdded()) {
            transaction.add(R.id.root_layout, playFragment, "tag_play");
        }
        // commitAllowingStateLoss lets the commit proceed even when the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();


        // 播放结束蒙层
        playFragment.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // A live stream ending may be a stall rather than the real end, so the server
                // state decides; a non-live video simply shows the over view.
                if (playFragment.isLive()) {
                    checkLiveState();
                } else {
                    playFragment.showLiveOver();
                }
            }
        });

        // 播放出错
        playFragment.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Live errors defer to the server state. For other videos an error is fatal only
                // while the loading overlay is still up; then it toasts, finishes and returns true
                // to mark it handled.
                if (playFragment.isLive()) {
                    checkLiveState();
                    return false;
                }
                if (playFragment.isLoadingShown()) {
                    int str = NetworkUtils.isNetworkAvailable(getApplicationContext()) ? R.string.the_video_cannot_play : R.string
                            .network_unconnected;
                    ToastUtils.show(str);
                    finish();
                    return true;
                }
                return false;
            }
        });

        // 视频请求进度
        playFragment.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Info events are consumed (true) only while loading is shown. Code 704 carries a
                // percentage in extra, and at 100 or more the loading view fades out.
                if (playFragment.isLoadingShown()) {
                    // For example what=704 with extra=45 shows 45 percent and keeps loading
                    // visible, while extra=100 also fades it out.
                    switch (what) {
                        case 704:
                            playFragment.setLoadingPercent(extra);
                            if (extra >= 100) {
                                hideLoading();
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        playFragment.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                hideLoading();
            }
        });


        playFragment.setCloseListener(new LivePlayFragment.OnCloseListener() {
            @Override
            public void onClose() {
                resetPlayer();
            }
        });
    }

    /**
     * Asks the server whether this room has ended; the result is a SparseArray keyed by room id.
     */
    private void checkLiveState() {
        new LiveStateRequest(liveBean.getId(), new ApiCallbacks.RequestCallback<SparseArray<LiveState>>() {
            @Override
            public void onSuccess(SparseArray<LiveState> result) {
                // A null result or a missing entry counts as not ended.
                LiveState state = result == null ? null : result.get(liveBean.getId());
                if (state != null && state.isEnd()) {
                    removeLoading();
                    playFragment.showLiveOver();
                } else {
                    // When not ended, the player is paused unless loading is shown, then resumed
                    // 1500 ms later if the activity is not finishing; a later completion or error
                    // repeats this check.
                    if (!playFragment.isLoadingShown()) {
                        playFragment.pausePlayer();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                playFragment.resumePlayer();
                            }
                        }
                    }, 1500);
                }
            }

            @Override
            public void onError(RequestError error) {
                // While still loading, a failed check closes the screen. After playback started it
                // closes only when offline, first closing the gift-sending activity by class name;
                // otherwise playback is left as it is.
                if (playFragment.isLoadingShown()) {
                    int str = NetworkUtils.isNetworkAvailable(getBaseContext()) ? R.string.the_live_cannot_play : R.string
                            .network_unconnected;
                    ToastUtils.show(str);
                    finish();
                } else if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                    ActivityStack.getInstance().finishActivityByClassName("com.zenvidor.hongyan.android.function.gift.SendGiftActivity");
                    finish();
                }
            }
        }).execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event still goes to the default handling, so the keyboard hiding only adds
        // behaviour.
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    private void handleTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodUtils.hideKeyboard(this);
        }
    }

}
