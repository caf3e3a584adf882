/*
 * Posts one live_id to the live_info endpoint and maps the whole response data object to a
 * LiveBean with Gson for the callback. execute only calls post.
 */
package com.zenvidor.hongyan.android.function.live.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One live show by its id (live_info).
 */
public class LiveInfoRequest extends BaseJsonRequest<LiveBean> {

    private final int liveId;

    public LiveInfoRequest(int liveId, ApiCallbacks.RequestCallback<LiveBean> callback) {
        super(ServerUrls.buildApiUrl("live_info"), callback);
        this.liveId = liveId;
    }

    public void execute() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The int id is sent as its decimal text, so 42 goes as "42".
        params.put("live_id", Integer.toString(liveId));
        return params;
    }

    @Override
    public LiveBean parseResponse(JSONObject data) {
        return new Gson().fromJson(data.toString(), LiveBean.class);
    }
}
