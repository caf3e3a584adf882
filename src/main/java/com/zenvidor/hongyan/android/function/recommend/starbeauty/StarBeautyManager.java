/*
 * Holds one switch for the app. load() sends a GET, parseResponse turns the reply into a boolean,
 * and onSuccess stores it, so isEnabled reads false until that reply arrives.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.Map;

import org.json.JSONObject;

/**
 * Whether the star-beauty ranking is switched on, as the server says at launch.
 */
public class StarBeautyManager {

    private static StarBeautyManager instance;

    /**
     * Stays false before the first load and keeps its last value when a load fails.
     */
    private boolean enabled;

    public static synchronized StarBeautyManager getInstance() {
        if (instance == null) {
            instance = new StarBeautyManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each call sends a new request, and each reply overwrites the value stored by the one before
     * it.
     */
    public void load() {
        new BaseJsonRequest<Boolean>(ServerUrls.buildApiUrl("star_beauty_switch"), new BaseJsonRequest.SimpleCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                enabled = data;
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        }) {
            @Override
            public Boolean parseResponse(JSONObject data) {
                // Only 1 counts as on. 0, any other number, or a missing key all mean off, since
                // optInt gives 0 for a missing key.
                return data.optInt("enabled") == 1;
            }

            @Override
            public Map<String, String> getParams() {
                return null;
            }
        }.get();
    }
}
