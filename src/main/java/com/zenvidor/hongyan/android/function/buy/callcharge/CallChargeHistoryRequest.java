/*
 * Fetches a list of strings from the callchargehistory API URL and sends no parameters. The base
 * class hands the response JSON to parseResponse, which delegates to parseHistory, and that method
 * returns null for a null response.
 */
package com.zenvidor.hongyan.android.function.buy.callcharge;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallChargeHistoryRequest extends BaseJsonRequest<List<String>> {

    public CallChargeHistoryRequest(SimpleCallback<List<String>> callback) {
        super(ServerUrls.buildApiUrl("callchargehistory"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public List<String> parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseHistory(response);
    }

    public List<String> parseHistory(JSONObject response) throws JSONException, IllegalStateException {
        if (response != null) {
            Gson gson = new Gson();
            // The "list" array is serialised back to text so Gson can parse it, and the anonymous
            // TypeToken subclass supplies the List<String> element type that erasure would
            // otherwise lose.
            return gson.fromJson(response.optJSONArray("list").toString(), new TypeToken<List<String>>(){}.getType());
        }
        return null;
    }
}
