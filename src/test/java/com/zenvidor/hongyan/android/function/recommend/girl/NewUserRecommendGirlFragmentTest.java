/*
 * Checks that the new-user recommendation request does not stay queued after the fragment's host
 * activity is destroyed. A bare FragmentActivity hosts the fragment, which is committed with
 * commitNow so that it is attached and starts loading before the screen is torn down.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.application.sfApplication;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NewUserRecommendGirlFragmentTest extends AppTestBase {

    @Test
    public void recommendationsArrivingAfterTheScreenIsGoneAreDropped() throws Exception {
        signIn("10001");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewUserRecommendGirlFragment()).commitNow();
        // Destroys the screen right after the fragment starts, before any answer can come back.
        screen.pause().stop().destroy();

        // The queue keeps a request until its answer has been handed to the screen.
        waitFor(() -> {
            AtomicBoolean pending = new AtomicBoolean();
            // cancelAll is used only to visit the queued requests; the filter records a matching
            // URL and returns false, so nothing is cancelled.
            sfApplication.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if (request.getUrl().contains("newuser_recommend")) {
                        pending.set(true);
                    }
                    return false;
                }
            });
            // The wait ends once no newuser_recommend request is left in the queue.
            return !pending.get();
        });
    }
}
