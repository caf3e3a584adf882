/*
 * Posts live_id and beauty_uid to the live_girl endpoint and maps the whole response data object
 * with Gson to a LiveGirlBean for the callback. submit only calls post, so everything the request
 * sends is fixed in the constructor.
 */
package com.zenvidor.hongyan.android.function.live.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.live.bean.LiveGirlBean;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A live room's host as the viewer sees her (live_girl).
 */
public class LiveGirlRequest extends BaseJsonRequest<LiveGirlBean> {

    private final int liveId;
    private final String beautyUid;

    public LiveGirlRequest(int liveId, String beautyUid, ApiCallbacks.RequestCallback<LiveGirlBean> callback) {
        super(ServerUrls.buildApiUrl("live_girl"), callback);
        this.liveId = liveId;
        this.beautyUid = beautyUid;
    }

    public void submit() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The id goes as decimal text, 105 as "105"; beautyUid is already text and is sent as
        // given.
        params.put("live_id", Integer.toString(liveId));
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public LiveGirlBean parseResponse(JSONObject data) {
        return new Gson().fromJson(data.toString(), LiveGirlBean.class);
    }
}
