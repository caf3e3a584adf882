/*
 * Fetches the visitor counts with no parameters and maps the reply object onto WhoSeeMeBean with
 * Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.WhoSeeMeBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many beauties visited the signed-in user: new ones (num) and all of them (num_all).
 */
public class WhoSeeMeRequest extends BaseJsonRequest {

    public WhoSeeMeRequest(SimpleCallback<WhoSeeMeBean> callback) {
        super(ServerUrls.buildApiUrl("whoseeme"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        // The returned object is always a WhoSeeMeBean, the type the constructor's callback
        // expects; reply keys are matched to its field names.
        return new Gson().fromJson(response.toString(), WhoSeeMeBean.class);
    }
}
