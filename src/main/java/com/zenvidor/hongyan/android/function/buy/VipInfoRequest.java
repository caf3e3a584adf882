/*
 * Request to the buyvip_v2 endpoint that sends a month type and a fixed buyvip_v of "1". The
 * constructor also calls the base request's generateToken. The response JSON goes to the callback
 * unchanged.
 */
package com.zenvidor.hongyan.android.function.buy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

public class VipInfoRequest extends BaseJsonRequest {

    private int monthType;

    public VipInfoRequest(int monthType,
                          SimpleCallback<JSONObject> callback) {
        super(ServerUrls.buildApiUrl("buyvip_v2"), callback);
        this.monthType = monthType;
        // Runs once at construction, after monthType is stored.
        generateToken();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("month_type", String.valueOf(monthType));
        params.put("buyvip_v", "1");
        return params;
    }

    @Override
    public Object parseResponse(JSONObject data) throws JSONException,
            IllegalStateException {
        return parseData(data);
    }

    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Returns the object as given, null included.
        return data;
    }

}
