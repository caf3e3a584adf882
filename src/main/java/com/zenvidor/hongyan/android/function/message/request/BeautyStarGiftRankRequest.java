/*
 * Sends one beauty_uid parameter to the beauty_start_beauty_star_gift_rank API and turns the JSON
 * reply into a BeautyStarGiftRankBean with Gson. getParams and parseResponse override hooks of
 * BaseJsonRequest. parseResponse only delegates to the public parser, which can also be called on
 * its own.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.BeautyStarGiftRankBean;
import com.zenvidor.hongyan.android.utils.JsonUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyStarGiftRankRequest extends BaseJsonRequest {

    /**
     * Sent unchanged as beauty_uid; a null id goes into the map as a null value, which HashMap
     * allows.
     */
    private String beautyUid;

    public BeautyStarGiftRankRequest(String beautyUid, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("beauty_start_beauty_star_gift_rank"), callback);
        this.beautyUid = beautyUid;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseBeautyStarGiftRank(response);
    }

    public BeautyStarGiftRankBean parseBeautyStarGiftRank(JSONObject response) throws JSONException, IllegalStateException {
        Gson gson = new Gson();
        // Turns the JSONObject back into text through JsonUtils, then lets Gson map it by field
        // name; the anonymous TypeToken subclass supplies the target type.
        return gson.fromJson(JsonUtils.toJsonString(response), new TypeToken<BeautyStarGiftRankBean>() {
        }.getType());
    }
}
