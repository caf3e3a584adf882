/*
 * Reports reply rounds for one chat partner: the constructor fixes the partner id and the round
 * count, getParams sends them as u_id and huihe, and parseResponse maps the reply onto
 * UpdateHuiheNumBean with Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.UpdateHuiheNumBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds reply rounds (huihe) with u_id to the server's count; the answer is the pair's intimacy
 * level after it.
 */
public class UpdateHuiheNumRequest extends BaseJsonRequest<UpdateHuiheNumBean> {

    private String userId;
    /**
     * huihe is sent as the caller's text, unchanged, so the caller formats the number.
     */
    private String huihe;

    public UpdateHuiheNumRequest(String userId, String huihe, SimpleCallback<UpdateHuiheNumBean> callback) {
        super(ServerUrls.buildApiUrl("update_talk_huihe_num"), callback);
        this.userId = userId;
        this.huihe = huihe;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        params.put("huihe", huihe);
        return params;
    }

    @Override
    public UpdateHuiheNumBean parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        // Gson matches reply keys to field names; reply keys with no matching field in
        // UpdateHuiheNumBean are ignored.
        return new Gson().fromJson(response.toString(), UpdateHuiheNumBean.class);
    }
}
