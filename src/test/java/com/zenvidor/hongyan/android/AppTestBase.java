package com.zenvidor.hongyan.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyVisitDbHelper;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;

/**
 * Runs each test against a fresh API server stand-in state and fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final ApiServer server = ApiServer.get();

    static {
        server.useForApp();
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        for (Class<?> type : new Class<?>[]{AccountManager.class, DatabaseManager.class, BeautyVisitDbHelper.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Keeps the account as a sign-in leaves it, before AccountManager reads it. */
    protected void storeAccount(String json) {
        sfApplication.getAppContext().getSharedPreferences("preference_account", Context.MODE_PRIVATE)
                .edit().putString("account", json).commit();
    }

    /** Runs the main looper until the condition holds (Volley and the database answer from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
