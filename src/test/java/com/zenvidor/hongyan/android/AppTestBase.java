/*
 * Base for all the app tests, run under Robolectric. Before each test it resets the shared
 * ApiServer and ImHub, destroys the image loader, and nulls the static instance fields of EventBus
 * and the app's singletons, so each test builds them anew. After each test it cancels and stops
 * the Volley queue. It also gives tests helpers to store or sign in an account and to run the main
 * looper until a condition holds.
 */
package com.zenvidor.hongyan.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.TokenRefreshRequest;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyVisitDbHelper;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.message.BeautyVisitCache;
import com.zenvidor.hongyan.android.function.message.FloatingNotificationView;
import com.zenvidor.hongyan.android.function.message.LockScreenNotifier;
import com.zenvidor.hongyan.android.function.message.MessageNotificationManager;
import com.zenvidor.hongyan.android.function.message.task.BeautyReplyManager;
import com.zenvidor.hongyan.android.function.message.task.ClickUploader;
import com.zenvidor.hongyan.android.function.message.task.QinmiduConfigLoader;
import com.zenvidor.hongyan.android.function.recommend.cache.RecommendCache;
import com.zenvidor.hongyan.android.function.recommend.girl.GreetHelper;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.StarBeautyManager;
import com.zenvidor.hongyan.android.utils.ManagerHelper;
import com.zenvidor.hongyan.android.utils.network.NotificationHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import io.rong.imlib.ImHub;
import standin.api.ApiServer;
import standin.billing.PayService;

/**
 * Runs each test against a fresh API server stand-in state, a fresh IM hub and fresh app
 * singletons (a Robolectric sandbox keeps static state from test to test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server for every test class. The static block below points the app at it once.
     */
    protected static final ApiServer server = ApiServer.get();

    static {
        server.useForApp();
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        ImHub.reset();
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        // Nulling the default EventBus drops subscribers registered by screens of earlier tests.
        clear(EventBus.class, "defaultInstance");
        // animations an earlier test left running would keep the new ones from getting frames
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // Each listed class must declare a static field named instance. Otherwise clear throws
        // NoSuchFieldException and every test fails in setup. A singleton added to the app needs
        // adding here if it holds state.
        for (Class<?> type : new Class<?>[]{AccountManager.class, DatabaseManager.class, BeautyVisitDbHelper.class,
                ActivityStack.class, TokenRefreshRequest.class, GiftManager.class, GreetHelper.class,
                StarBeautyManager.class, ManagerHelper.class, MessageNotificationManager.class, BeautyVisitCache.class,
                FloatingNotificationView.class, LockScreenNotifier.class, NotificationHelper.class,
                QinmiduConfigLoader.class, BeautyReplyManager.class, ClickUploader.class, RecommendCache.class}) {
            clear(type, "instance");
        }
        // Every test starts with PayService.setPays(false).
        PayService.setPays(false);
        // The Application was made before this reset, with the previous test's database.
        sfApplication.getInstance().databaseManager = DatabaseManager.getInstance(sfApplication.getAppContext());
    }

    /** Drops the requests still in flight, so that no answer reaches the next test. */
    @After
    public void cancelRequests() {
        // The filter accepts every request, so nothing queued or in flight is kept.
        sfApplication.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        sfApplication.getRequestQueue().stop();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // field.set(null, …) only works on a static field. Passing a non-static name fails the
        // test.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Keeps the account as a sign-in leaves it, before AccountManager reads it. */
    protected void storeAccount(String json) {
        // This goes through AccountManager's login. The JSON is partial, so {"role":1} gives an
        // account where only the role is set.
        AccountManager.getInstance().login(new Gson().fromJson(json, AccountInfo.class));
    }

    /** Signs the seeded user in through the stand-in, as LoginActivity keeps the answer. */
    protected AccountInfo signIn(String uid) throws Exception {
        // deepCopy keeps the token fields added below out of the server's own user record.
        JsonObject user = server.state().user(uid).deepCopy();
        // The token comes from the server's signIn, so a later server.reset ends this session.
        user.addProperty("token", server.state().signIn(server.state().user(uid)));
        user.addProperty("rong_token", ImHub.issueToken(uid));
        AccountInfo account = new Gson().fromJson(user, AccountInfo.class);
        AccountManager.getInstance().login(account);
        return account;
    }

    /** Runs the main looper until the condition holds (Volley and the database answer from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s of real time. Each pass drains the main looper, then sleeps 10 ms so
        // answers from other threads can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // The condition is checked once more at the deadline, so one that turns true at the end
        // still passes. Otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }
}
