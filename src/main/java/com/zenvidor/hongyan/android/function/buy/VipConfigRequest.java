/*
 * Fetches the VIP purchase config from the buy_svip_configV2 endpoint, and VipBuyDialog.loadConfig
 * builds one of these and reuses it. The reply is serialized back to JSON text and mapped onto
 * VIPConfigBean fields by Gson.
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

public class VipConfigRequest extends BaseJsonRequest {

    public VipConfigRequest(SimpleCallback<VIPConfigBean> listener) {
        super(ServerUrls.buildApiUrl("buy_svip_configV2"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return parseConfig(jsonObject);
    }
    public VIPConfigBean parseConfig(JSONObject jsonObject) throws JSONException, IllegalStateException {
        // A null JSON object yields a null bean instead of throwing on toString.
        if (jsonObject != null){
            Type type = new TypeToken<VIPConfigBean>() {}.getType();
            Gson gson = new Gson();
            return gson.fromJson(jsonObject.toString(), type);
        }else{
            return  null;
        }
    }
}
