/*
 * Requests publicimshotinfo for a list of user ids and parses the reply, an object keyed by user
 * id, into a map of HongyanImUserInfo. The parser then copies each key into its own value with
 * setUserId, so each info object carries the id it was filed under.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicImUserInfoRequest extends BaseJsonRequest {

    private List<String> userIds;

    public PublicImUserInfoRequest(List<String> userIds, SimpleCallback<Map<String,HongyanImUserInfo>> callback) {
        super(ServerUrls.buildApiUrl("publicimshotinfo"), callback);
        this.userIds = userIds;
        // Token generation runs during construction, as in CommonQinmiLevelRequest.
        generateToken();

    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < userIds.size(); i++) {
            // Ids are sent as ids[0], ids[1] and so on, in list order.
            params.put("ids[" + i +"]", userIds.get(i));
        }
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseUserInfos(response);
    }

    public HashMap<String,HongyanImUserInfo> parseUserInfos(JSONObject response)  throws JSONException, IllegalStateException {

        Gson gson = new Gson();
        // Gson reads the whole reply as a map, so every top-level key, not only the ids that were
        // asked for, becomes an entry; a value that does not fit HongyanImUserInfo makes fromJson
        // throw.
        HashMap<String,HongyanImUserInfo> userInfos =
                gson.fromJson(response.toString(),new TypeToken<HashMap<String, HongyanImUserInfo>>(){}.getType());
        if (null != userInfos) {
            Set<String> keySet = userInfos.keySet();
            for (String key : keySet) {
                HongyanImUserInfo userInfo = userInfos.get(key);
                // Keys whose JSON value is null map to null and are skipped, so setUserId runs
                // only on parsed objects.
                if (null != userInfo) {
                    userInfo.setUserId(key);
                }
            }
        }
        return userInfos;
    }
}
