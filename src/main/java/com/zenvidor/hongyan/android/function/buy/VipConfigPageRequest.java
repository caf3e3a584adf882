/*
 * Posts to the buy_svip_config_pageV2 API endpoint with no parameter map. The JSON reply is turned
 * back into text and mapped onto a VIPConfigBean by field name using Gson.
 */
package com.zenvidor.hongyan.android.function.buy;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipConfigPageRequest extends BaseJsonRequest {

    public VipConfigPageRequest(SimpleCallback<VIPConfigBean> listener) {
        super(ServerUrls.buildApiUrl("buy_svip_config_pageV2"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return parseConfig(jsonObject);
    }
    /**
     * A new Gson is made for every call, and the TypeToken supplies the target type that fromJson
     * needs.
     */
    public VIPConfigBean parseConfig(JSONObject jsonObject) throws JSONException, IllegalStateException {
        Type type = new TypeToken<VIPConfigBean>() {}.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), type);
    }
}
