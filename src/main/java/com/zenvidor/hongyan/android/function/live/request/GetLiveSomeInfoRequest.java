/*
 * Asks the live_state endpoint about several lives at once. getParams joins the ids, and
 * parseResponse maps the response's list array to LiveSomeInfo beans with Gson, which
 * BaseJsonRequest hands to the callback. LivePresenter sends one of these on every poll.
 */
package com.zenvidor.hongyan.android.function.live.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The state now of some live shows (live_state, ids comma separated): live or ended, how long, how
 * many watch.
 */
public class GetLiveSomeInfoRequest extends BaseJsonRequest<List<GetLiveSomeInfoRequest.LiveSomeInfo>> {

    private final List<String> ids;

    public GetLiveSomeInfoRequest(List<String> ids, ApiCallbacks.RequestCallback<List<LiveSomeInfo>> callback) {
        super(ServerUrls.buildApiUrl("live_state"), callback);
        this.ids = ids;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Joined with commas in list order, so ["12", "30"] is sent as "12,30".
        params.put("ids", TextUtils.join(",", ids));
        return params;
    }

    @Override
    public List<LiveSomeInfo> parseResponse(JSONObject data) {
        return new Gson().fromJson(data.optJSONArray("list").toString(), new TypeToken<List<LiveSomeInfo>>() {
        }.getType());
    }

    /**
     * duration: how long a live has run, or a replay lasts, in seconds.
     */
    public static class LiveSomeInfo implements IBean {
        private int id;
        private int end;
        private int duration;
        private int person_num;

        public int getId() {
            return id;
        }

        public boolean isLive() {
            // Any non-zero end means ended. An end key missing from an entry leaves the field at
            // 0, so that entry counts as live.
            return end == 0;
        }

        public int getDuration() {
            return duration;
        }

        public int getPerson_num() {
            return person_num;
        }
    }
}
