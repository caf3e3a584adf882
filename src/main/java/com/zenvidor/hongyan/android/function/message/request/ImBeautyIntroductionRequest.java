/*
 * Sends beauty_uid to the imbeautyselfintroduction API. It stores the raw reply in RecommendCache
 * under that id, then maps the reply onto a MeiNvVideoBean with Gson.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.message.bean.MeiNvVideoBean;
import com.zenvidor.hongyan.android.function.recommend.cache.RecommendCache;
import com.zenvidor.hongyan.android.utils.JsonUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImBeautyIntroductionRequest extends BaseJsonRequest {

    public String beautyUid; // 要去拉视频的女生的为一号

    public ImBeautyIntroductionRequest(String beautyUid, SimpleCallback callback) {
        super(ServerUrls.buildApiUrl("imbeautyselfintroduction"), callback);
        this.beautyUid = beautyUid;

    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        return parseVideoBean(response);
    }

    /**
     * Declares no checked exceptions, so a conversion error here surfaces only as an unchecked
     * Gson exception.
     */
    public MeiNvVideoBean parseVideoBean(JSONObject response) {
        // Caching happens before conversion, so the raw JSON is stored even if Gson then fails;
        // each reply for the same id is put under the same key.
        RecommendCache.getInstance().put(beautyUid, response);
        Gson gson = new Gson();
        return gson.fromJson(JsonUtils.toJsonString(response), new TypeToken<MeiNvVideoBean>() {
        }.getType());

    }
}
