/*
 * Fetches the signed-in user's profile. getParams supplies the map given at construction. On a
 * parsed answer, the raw JSON is stored in UserCache before Gson turns it into the UserBean handed
 * to the callback.
 */
package com.zenvidor.hongyan.android.function.mine;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.cache.UserCache;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs usercenterbaseV2: the signed-in user's own profile, kept in UserCache for offline use.
 */
public class UserInfoRequest extends BaseJsonRequest<UserBean> {

    private Map<String, String> params;

    public UserInfoRequest(String url, Map<String, String> params, SimpleCallback<UserBean> callback) {
        super(url, callback);
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public UserBean parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // Caching runs before mapping, so the text is stored even if Gson then throws on it. The
        // cache key comes from AccountManager's current uid at this moment.
        UserCache.getInstance().setUserJson(data.toString());
        return new Gson().fromJson(data.toString(), UserBean.class);
    }
}
