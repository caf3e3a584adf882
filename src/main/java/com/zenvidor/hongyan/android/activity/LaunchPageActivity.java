/*
 * Splash screen that decides where the app starts. It shows the cached cover image or the bundled
 * splash, fetches a fresh cover URL for the next launch, and starts a 2-second timer; a user who
 * is not logged in goes to a login screen when it ends. For a logged-in user it refreshes the IM
 * token and connects to RongCloud, and the flags isLoggedIn, imReady and timerExpired let
 * whichever finishes last, the timer or the connection, open the home screen. All delays and
 * retries run through one Handler, and finish() clears its queue so nothing fires after the splash
 * leaves.
 */
package com.zenvidor.hongyan.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.AppEventDispatcher;
import com.zenvidor.hongyan.android.application.RongConnectionStatusListener;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.login.BeautyLoginActivity;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.recommend.girl.GreetHelper;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.StarBeautyManager;
import com.zenvidor.hongyan.android.utils.ManagerHelper;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class LaunchPageActivity extends IActivity {

    /**
     * The intent that started the splash; it is re-targeted to the home screen so its extras and
     * data are passed on.
     */
    private Intent launchIntent;
    private String launchPageImgUrl;
    private String launchPageImgId;
    private SharedPrefs preferences;
    private ImageView launchImageView;
    /**
     * Cleared when the token refresh fails before the timer ends, so message 3 sends the user to
     * login instead of waiting.
     */
    private boolean isLoggedIn = false;
    /**
     * Set when the IM link is up before the 2-second timer has fired; message 3 then opens the
     * home screen.
     */
    private boolean imReady = false;
    /**
     * Set by message 3; the IM callbacks check it to open the next screen at once instead of
     * leaving that to the timer.
     */
    private boolean timerExpired = false;

    // 2: IM connection timed out, 3: splash delay over; 4, 5 and 6 retry their step after a short delay
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    loadCoverImage(launchPageImgUrl, launchImageView);
                    break;
                case 4:
                    startLoginPage();
                    break;
                case 5:
                    startHomeActivity();
                    break;
                case 2:
                    // The connection did not come up within 5 s of the token refresh: drop the
                    // attempt and fall back to login.
                    RongIMClient.getInstance().disconnect();
                    startLoginPage();
                    break;
                case 3:
                    timerExpired = true;
                    // Not logged in means login now. Logged in but IM not ready means waiting:
                    // onConnected, the token refresh result or the 5 s timeout decides.
                    if (!isLoggedIn) {
                        startLoginPage();
                    } else {
                        if (imReady) {
                            startHomeActivity();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window features are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // No message popups over the splash.
        canShowNotice = false;
        ManagerHelper.getInstance(this).init();
        launchIntent = getIntent();
        setContentView(R.layout.launch_page_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        GiftManager.getInstance().load();
        StarBeautyManager.getInstance().load();
        MobclickAgent.openActivityDurationTrack(false);
        GreetHelper.init();

        launchImageView = (ImageView) findViewById(R.id.launch_page_iv);
        preferences = SharedPrefs.getInstance(sfApplication.getPrefs());
        // With no cached URL the bundled splash is shown; with no cached id, "0" is what the cover
        // request sends.
        launchPageImgUrl = preferences.getString("launchPageImgNetUrl", "");
        launchPageImgId = preferences.getString("launchPageImgNetId", "0");

        // The fetched cover is only saved to preferences; this launch still shows the URL read
        // above, and a new one appears on the next start.
        loadLaunchCover();

        if (!TextUtils.isEmpty(launchPageImgUrl)) {
            loadCoverImage(launchPageImgUrl, launchImageView);
        } else {
            launchImageView.setImageResource(R.drawable.splash);
        }

        isLoggedIn = AccountManager.getInstance().isLoggedIn();
        // Minimum splash time of 2000 ms, after which message 3 makes the decision.
        handler.sendEmptyMessageDelayed(3, 2000);

        if (isLoggedIn) {
            initIm();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Clearing every queued message stops the retries (4, 5, 6), the IM timeout (2) and the
        // timer (3) from acting after the screen has gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
    }

    private void startLoginPage() {
        // The IM timeout is dropped once login is chosen; otherwise it could fire during the
        // network retries below and start login a second time.
        handler.removeMessages(2);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network this step is retried every 100 ms until one is available.
            handler.sendEmptyMessageDelayed(4, 100);
        } else {
            // Main accounts go to EntryActivity, all others to BeautyLoginActivity.
            if (AccountManager.getInstance().isMainAccount()) {
                EntryActivity.start(this);
            } else {
                BeautyLoginActivity.start(this);
            }
            finish();
        }
    }

    private Class getHomeClass() {
        return AccountManager.getInstance().isMainAccount() ? MainActivity.class : BeautyMainActivity.class;
    }

    private void startHomeActivity() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Same 100 ms retry as for login, through message 5.
            handler.sendEmptyMessageDelayed(5, 100);
        } else {
            if (launchIntent != null) {
                launchIntent.setClass(this, getHomeClass());
            } else {
                launchIntent = new Intent(this, getHomeClass());
            }
            startActivity(launchIntent);
            finish();
        }
    }


    private void loadLaunchCover() {
        LauncherPageCoverRequest request = new LauncherPageCoverRequest(launchPageImgId,
                new BaseJsonRequest.SimpleCallback<LauncherPageCoverRequest.Cover>() {
                    @Override
                    public void onSuccess(LauncherPageCoverRequest.Cover data) {
                        // Only a reply that contains an image updates the cache; a null cover or
                        // image, or a failed request, keeps the old URL and id.
                        if (data != null && data.getImg() != null) {
                            preferences.putString("launchPageImgNetUrl", data.getImg().getSrc());
                            preferences.putString("launchPageImgNetId", data.getImg().getId());
                            preferences.save();
                        }
                    }

                    @Override
                    public void onFailure(RequestError error) {

                    }
                });
        request.post();
    }

    private void initIm() {
        // TokenRefreshRequest is shared through getInstance, and its callback is released in
        // onDestroy. A request that is already loading is not started again.
        TokenRefreshRequest refreshRequest = TokenRefreshRequest.getInstance(new BaseJsonRequest.SimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isFinishing()) {
                    // From here the connection has 5 s before message 2 gives up on it and opens
                    // the login screen.
                    handler.sendEmptyMessageDelayed(2, 5000);
                    if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        imReady = true;
                        // Already connected: if the 2 s delay has passed, the home screen opens now
                        // (finishing drops the timeout); otherwise message 3 opens it.
                        if (timerExpired) {
                            startHomeActivity();
                        }
                    } else {
                        // Not connected yet: connectRongCloud reports back through onConnected.
                        connectRongCloud();
                    }
                }
            }

            @Override
            public void onFailure(RequestError error) {
                // The token refresh failed. After the timer this goes to login at once; before it,
                // clearing isLoggedIn makes message 3 do so.
                if (timerExpired && !isFinishing()) {
                    startLoginPage();
                } else {
                    isLoggedIn = false;
                }
            }
        });
        if (!refreshRequest.isLoading()) {
            refreshRequest.get();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the connect callback so AppEventDispatcher no longer holds one that refers to this
        // activity.
        AppEventDispatcher.setConnectCallback(null);
        TokenRefreshRequest.releaseCallback();
    }

    private void loadCoverImage(String imgUrl, ImageView imageView) {
        // Cover images load only over Wi-Fi; otherwise message 6 retries every 100 ms until Wi-Fi
        // is connected or the splash finishes.
        if (!NetworkUtils.isWifiConnected(this)) {
            handler.sendEmptyMessageDelayed(6, 100);
        } else {
            if (!TextUtils.isEmpty(imgUrl) && imageView != null) {
                // Cached in memory and on disk, so later loads of the same URL can be served from
                // the cache.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
            }
        }
    }

    private void connectRongCloud() {
        // The callback is stored in AppEventDispatcher and passed to RongIM.connect from there;
        // IActivity.reconnectRongIM also connects with the callback stored there.
        AppEventDispatcher.setConnectCallback(new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                onConnected(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            public void onConnected(String userId) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setMessageAttachedUserInfo(false);
                    RongIM.getInstance().setConnectionStatusListener(new RongConnectionStatusListener(getApplicationContext()));
                    // Connected in time: cancel the 5 s timeout, then either open home now or, if
                    // the timer has not fired, let message 3 do it.
                    handler.removeMessages(2);
                    if (timerExpired) {
                        if (!isFinishing()) {
                            startHomeActivity();
                        }
                    } else {
                        imReady = true;
                    }
                }
            }

            @Override
            public void onTokenIncorrect() {

            }
        });
        String token = AccountManager.getInstance().getUserInfo().getRong_token();
        // With no stored token no connection is attempted, and the 5 s timeout then sends the user
        // to login.
        if (token != null) {
            RongIM.connect(token, AppEventDispatcher.getConnectCallback());
        }
    }

}
