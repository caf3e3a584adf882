/*
 * Keeps one process-wide, in-memory record of the beauties the user greeted. sendGreeting posts
 * all the given uids in one request. Only when that request succeeds are the uids added to the
 * set, and only then is the single registered listener told, so isGreeted already answers true
 * while the listener runs. A failed request leaves the set as it was.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.content.Context;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.live.view.TimerFinishListener;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Sends greetings to beauties and remembers whom the user greeted. When a greeting's answer comes
 * back the listener hears it, so the screens can show the greeted state.
 */
public class GreetHelper {

    private static GreetHelper instance;

    private final Set<String> greetedIds = new HashSet<>();
    private TimerFinishListener timerFinishListener;

    /**
     * The context is not used, and init passes null. Creation is synchronized, so callers on
     * different threads get the same instance.
     */
    public static synchronized GreetHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GreetHelper();
        }
        return instance;
    }

    public static void init() {
        getInstance(null);
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns the notice off.
     */
    public void setTimerFinishListener(TimerFinishListener listener) {
        timerFinishListener = listener;
    }

    public boolean isGreeted(String beautyUid) {
        return greetedIds.contains(beautyUid);
    }

    public void sendGreeting(final String[] beautyUids) {
        new GreetRequest(beautyUids, new BaseJsonRequest.SimpleCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The uids are added before the listener is told, because a listener that redraws
                // the lists reads isGreeted and must see these uids. A uid greeted twice is stored
                // once.
                for (String uid : beautyUids) {
                    greetedIds.add(uid);
                }
                if (timerFinishListener != null) {
                    timerFinishListener.onTimerFinish();
                }
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        }).post();
    }

    public void sendGreet(String[] beautyUids) {
        sendGreeting(beautyUids);
    }

    private static class GreetRequest extends BaseJsonRequest<Object> {

        private final String[] beautyUids;

        GreetRequest(String[] beautyUids, SimpleCallback<Object> callback) {
            super(ServerUrls.buildApiUrl("greet"), callback);
            this.beautyUids = beautyUids;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // The uids go as indexed keys so the server receives an array: {"a","b"} becomes
            // beauty_uids[0]=a and beauty_uids[1]=b.
            for (int i = 0; i < beautyUids.length; i++) {
                params.put("beauty_uids[" + i + "]", beautyUids[i]);
            }
            return params;
        }

        @Override
        public Object parseResponse(JSONObject data) {
            return data;
        }
    }
}
