/*
 * Fetches the beauties recommended to a new user with a request that carries no parameters.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.NewUserRecommendGirlBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The beauties recommended to a new user (newuser_recommend, data.list).
 */
public class NewUserPresenter extends BaseJsonRequest<List<NewUserRecommendGirlBean>> {

    public NewUserPresenter(SimpleCallback<List<NewUserRecommendGirlBean>> callback) {
        super(ServerUrls.buildApiUrl("newuser_recommend"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // An empty, immutable map: no form fields are sent.
        return Collections.emptyMap();
    }

    @Override
    public List<NewUserRecommendGirlBean> parseResponse(JSONObject data) {
        // Unlike getString, optString does not throw on a missing key. The array's JSON text is
        // handed to Gson, and the TypeToken supplies the generic list type that erasure would
        // otherwise lose.
        return new Gson().fromJson(data.optString("list"), new TypeToken<List<NewUserRecommendGirlBean>>() {
        }.getType());
    }
}
