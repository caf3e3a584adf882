/*
 * Polls the live_state endpoint through a Handler bound to the creating thread's looper.
 * setActive(true) posts the poll runnable at once; each run sends a GetLiveSomeInfoRequest and
 * reposts itself INTERVAL ms later; setActive(false) or stop removes the pending run. The provider
 * and callback are read at each run, so they may be set before or after activation.
 */
package com.zenvidor.hongyan.android.function.live.presenter;

import android.app.Activity;
import android.os.Handler;

import com.zenvidor.hongyan.android.function.common.VisibleIdsProvider;
import com.zenvidor.hongyan.android.function.live.request.GetLiveSomeInfoRequest;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;

import java.util.List;

/**
 * While active, asks every 10 s for the state of the lives on screen (the ids provider's) and
 * hands it to the callback.
 */
public class LivePresenter {

    static final long INTERVAL = 10000;

    private final Handler handler = new Handler();
    private VisibleIdsProvider idsProvider;
    private ApiCallbacks.RequestCallback<List<GetLiveSomeInfoRequest.LiveSomeInfo>> callback;
    private GetLiveSomeInfoRequest request;
    private boolean active;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // With no provider or no visible ids, no request is sent, but the next poll is still
            // scheduled, so polling goes on until deactivated.
            List<String> ids = idsProvider != null ? idsProvider.getVisibleIds() : null;
            if (ids != null && !ids.isEmpty()) {
                request = new GetLiveSomeInfoRequest(ids, callback);
                request.post();
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public LivePresenter(Activity activity) {
    }

    public void setIdsProvider(VisibleIdsProvider provider) {
        idsProvider = provider;
    }

    public void setCallback(ApiCallbacks.RequestCallback<List<GetLiveSomeInfoRequest.LiveSomeInfo>> callback) {
        this.callback = callback;
    }

    public void setActive(boolean active) {
        // A repeated call with the same value is ignored, so activating twice does not queue two
        // polls. removeCallbacks also clears a waiting poll before a new one is posted.
        if (active == this.active) {
            return;
        }
        this.active = active;
        handler.removeCallbacks(poll);
        if (active) {
            handler.post(poll);
        }
    }

    /**
     * Stops polling and drops an answer still on its way.
     */
    public void stop() {
        setActive(false);
        // Only the last request sent is kept, so only that one is cancelled.
        if (request != null) {
            request.cancel();
        }
    }
}
