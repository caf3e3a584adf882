/*
 * Fetches the intimacy level configuration with no parameters and maps the whole reply object onto
 * QinmiduConfig with Gson, so the bean's field names must match the reply's keys.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intimacy levels: where each level starts, how wide it is and how much a reply round weighs.
 */
public class QinmiduConfigRequest extends BaseJsonRequest<QinmiduConfig> {

    public QinmiduConfigRequest(SimpleCallback<QinmiduConfig> callback) {
        super(ServerUrls.buildApiUrl("qinmidu_config"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public QinmiduConfig parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        // A new Gson is built for each parse; keys missing from the reply leave the matching
        // fields unset by Gson.
        return new Gson().fromJson(response.toString(), QinmiduConfig.class);
    }
}
