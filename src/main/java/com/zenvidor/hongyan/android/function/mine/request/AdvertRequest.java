/*
 * Fetches the wallet adverts. It sends no parameters of its own and maps the whole answer object
 * to an AdvertBean, using a new Gson for each response.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs useradvertrecharge: the wallet's banner adverts and their image ratio.
 */
public class AdvertRequest extends BaseJsonRequest<AdvertBean> {

    public AdvertRequest(String url, SimpleCallback<AdvertBean> callback) {
        super(url, callback);
    }

    @Override
    public Map<String, String> getParams() {
        // Null means no request parameters; the base request decides how that is sent.
        return null;
    }

    @Override
    public AdvertBean parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        return new Gson().fromJson(data.toString(), AdvertBean.class);
    }
}
