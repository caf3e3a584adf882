/*
 * Posts a list of user ids to the server and ignores the response body. The callback therefore
 * learns only success or failure, and receives a null value.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloIdsBackRequest extends BaseJsonRequest {
    private List<String> beautyUids;


    public SayHelloIdsBackRequest(List<String> beautyUids, BaseJsonRequest.SimpleCallback<Void> callback) {
        super(ServerUrls.buildApiUrl("sayhello_beautys_ids_back"), callback);
        this.beautyUids = beautyUids;
    }

    @Override
    public Object parseResponse(JSONObject responseBody) throws JSONException, IllegalStateException {
        return parseResult(responseBody);
    }

    @Override
    public Map<String, String> getParams() {
        // The map stays null for a null or empty id list.
        Map<String, String> map = null;

        if (beautyUids != null && beautyUids.size() > 0) {
            map = new HashMap<>();

            int length = beautyUids.size();
            for (int i = 0; i < length; i++) {
                // Indexed keys form an array. For example, ids 12 and 34 become beauty_uids[0]=12
                // and beauty_uids[1]=34.
                map.put("beauty_uids[" + i + "]", beautyUids.get(i));
            }
        }

        return map;
    }

    public Void parseResult(JSONObject jsObject) throws JSONException, IllegalStateException {

        // Nothing in the body is used, so the Void callback always gets null.
        return null;
    }
}
