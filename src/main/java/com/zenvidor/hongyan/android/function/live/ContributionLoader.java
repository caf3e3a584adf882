/*
 * Sends the live id and host uid to the live_contribution endpoint through the request base, and
 * turns the JSON data of the answer into a map from key to contributor list for the callback given
 * at construction.
 */
package com.zenvidor.hongyan.android.function.live;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.live.bean.ContributeBean;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The viewers who gave a live room's host most (live_contribution), under "gongxianTop", biggest
 * first. Each load asks again.
 */
public class ContributionLoader extends BaseJsonRequest<Map<String, List<ContributeBean>>> {

    private final int liveId;
    private final String beautyUid;

    public ContributionLoader(int liveId, String beautyUid, ApiCallbacks.RequestCallback<Map<String, List<ContributeBean>>> callback) {
        super(ServerUrls.buildApiUrl("live_contribution"), callback);
        this.liveId = liveId;
        this.beautyUid = beautyUid;
    }

    public void load() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("live_id", Integer.toString(liveId));
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public Map<String, List<ContributeBean>> parseResponse(JSONObject data) {
        // Gson reads the whole data object, so each top-level key whose value is a list of
        // contributor objects becomes one map entry; the anonymous TypeToken carries the generic
        // map type that Gson could not otherwise see.
        return new Gson().fromJson(data.toString(), new TypeToken<Map<String, List<ContributeBean>>>() {
        }.getType());
    }
}
