/*
 * Fetches the pay ways offered for a VIP purchase from the payway_for_buy_vip endpoint, sending no
 * form fields. parsePayWays turns the top-level keys of the response object into a map from
 * integer code to label string, and the callback receives that map.
 */
package com.zenvidor.hongyan.android.function.buy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

public class PayWayForBuyVipRequest extends BaseJsonRequest {

    public PayWayForBuyVipRequest(SimpleCallback<Map<Integer, String>> callback) {
        super(ServerUrls.buildApiUrl("payway_for_buy_vip"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Object parseResponse(JSONObject data)
            throws JSONException, IllegalStateException {
        return parsePayWays(data);
    }

    public Map<Integer, String> parsePayWays(JSONObject data) throws JSONException, IllegalStateException {
        Map<Integer, String> payWays = new HashMap<>();
        // Results go into a HashMap, so the map's iteration order does not follow the key order of
        // the response.
        Iterator<String> iterator = data.keys();
        if (iterator != null) {
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = data.optString(key);
                // Each key must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException and parsing stops. For example, {"0":"x","3":"y"} gives
                // {0="x", 3="y"}. Non-string values are stored as their string form by optString.
                payWays.put(Integer.valueOf(key), value);
            }
        }
        return payWays;
    }

}
