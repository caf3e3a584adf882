/*
 * Asks the server once per load() for one beauty's star rank. The constructor fixes the endpoint
 * and the callback, getParams sends the uid, and parseResponse hands the rank number on to the
 * callback.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beauty's place among the star beauties: 1..10, another number when she is not in the list,
 * -100 when she has no place to show.
 */
public class BeautyRankLoader extends BaseJsonRequest<Integer> {

    private String beautyUid;

    public BeautyRankLoader(String beautyUid, SimpleCallback<Integer> callback) {
        super(ServerUrls.buildApiUrl("beauty_star_rank"), callback);
        this.beautyUid = beautyUid;
    }

    public void load() {
        post();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", beautyUid);
        return params;
    }

    @Override
    public Integer parseResponse(JSONObject response) throws JSONException, IllegalStateException {
        // getInt throws JSONException when "rank" is missing or is not a number, so such a reply
        // yields no rank here.
        return response.getInt("rank");
    }
}
