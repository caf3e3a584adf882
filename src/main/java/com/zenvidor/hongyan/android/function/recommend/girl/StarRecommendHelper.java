/*
 * Polls one beauty's star rank on the looper of the thread that built the helper. start() runs
 * poll at once, poll posts the request and re-posts itself after INTERVAL, and stop() removes the
 * pending run.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.os.Handler;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * While started, asks every minute for a beauty's place in the star beauty rank
 * (beauty_star_rank): 1 to 10 in the list, any other value not in it, -100 not ranked at all.
 */
public class StarRecommendHelper {

    static final long INTERVAL = 60000;

    private final Handler handler = new Handler();
    private final BaseJsonRequest<Integer> request;

    /**
     * Sending first and then scheduling means the first rank is asked for at once and later ones
     * every 60000 ms, until stop().
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            request.post();
            handler.postDelayed(this, INTERVAL);
        }
    };

    public StarRecommendHelper(final String beautyUid, ApiCallbacks.RequestCallback<Integer> callback) {
        request = new BaseJsonRequest<Integer>(ServerUrls.buildApiUrl("beauty_star_rank"), callback) {
            @Override
            public Integer parseResponse(JSONObject data) {
                // optInt gives 0 when "rank" is missing, and the rank rules read 0 as not in the
                // list.
                return data.optInt("rank");
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("beauty_uid", beautyUid);
                return params;
            }
        };
    }

    public void start() {
        // Removing any pending run first keeps a second start() from running two polling loops at
        // once.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }
}
