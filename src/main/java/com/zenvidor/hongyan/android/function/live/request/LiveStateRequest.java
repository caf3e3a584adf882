/*
 * Uses the same live_state endpoint as GetLiveSomeInfoRequest but for a single id. It parses each
 * entry of the response's list into a LiveState and stores it under the id that entry carries, so
 * the caller looks its live up in the SparseArray by that id.
 */
package com.zenvidor.hongyan.android.function.live.request;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.live.bean.LiveState;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whether a live show has ended (live_state), keyed by its id.
 */
public class LiveStateRequest extends BaseJsonRequest<SparseArray<LiveState>> {

    private final int liveId;

    public LiveStateRequest(int liveId, ApiCallbacks.RequestCallback<SparseArray<LiveState>> callback) {
        super(ServerUrls.buildApiUrl("live_state"), callback);
        this.liveId = liveId;
    }

    public void execute() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The single id is sent under the ids key, so the server sees a one-item list.
        params.put("ids", Integer.toString(liveId));
        return params;
    }

    @Override
    public SparseArray<LiveState> parseResponse(JSONObject data) {
        SparseArray<LiveState> states = new SparseArray<>();
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            LiveState state = new Gson().fromJson(list.optJSONObject(i).toString(), LiveState.class);
            // If an id occurs twice in the list, only the later entry is kept, because put
            // replaces the earlier one.
            states.put(state.getId(), state);
        }
        return states;
    }
}
