/*
 * Fetches one beauty's profile and maps the reply's JSON straight onto a GirlBean with Gson.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs beauty_detail for one beauty: her profile, as a GirlBean.
 */
public class GirlDetailRequest extends BaseJsonRequest<GirlBean> {

    private String girlId;

    public GirlDetailRequest(String girlId, SimpleCallback<GirlBean> callback) {
        super(ServerUrls.buildApiUrl("beauty_detail"), callback);
        // Sent as beauty_uid; the reply's fields must match GirlBean's field names to be filled.
        this.girlId = girlId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", girlId);
        return params;
    }

    @Override
    public GirlBean parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // The JSON is written back to text for Gson; keys Gson cannot match are ignored and their
        // fields keep default values.
        return new Gson().fromJson(data.toString(), GirlBean.class);
    }
}
