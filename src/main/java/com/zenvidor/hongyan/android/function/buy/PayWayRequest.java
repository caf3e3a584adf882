/*
 * Fetches the general list of pay ways from the payway endpoint with no form fields. The response
 * object's keys are parsed as integers and paired with their string values, and the resulting map
 * is passed to the callback.
 */
package com.zenvidor.hongyan.android.function.buy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

public class PayWayRequest extends BaseJsonRequest {

    public PayWayRequest(SimpleCallback<Map<Integer, String>> callback) {
        super(ServerUrls.buildApiUrl("payway"), callback);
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
        // Iteration order of the response is lost because the result is a HashMap.
        Iterator<String> iterator = data.keys();
        if (iterator != null) {
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = data.optString(key);
                // A key that is not a decimal integer string throws NumberFormatException. For
                // example, {"1":"b"} yields {1="b"}, and an empty object yields an empty map.
                payWays.put(Integer.valueOf(key), value);
            }
        }
        return payWays;
    }

}
