/*
 * Pages through a recommended-user list for the current channel, merging each response into one
 * TabUserBean that every parse returns. refresh requests page 1 and replaces users and adverts;
 * loadMore requests the next page and appends. Both go through the inherited post, because get and
 * post here throw. parseUsers updates the paging state, cache-time token and channel from each
 * response. If the first refresh fails, deliverError switches once to the first page stored by
 * HttpConfig before any error reaches the caller.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.recommend.data.HttpConfig;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.RmdUserBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabUserBean;
import com.zenvidor.hongyan.android.utils.http.HttpCallback;
import com.zenvidor.hongyan.android.utils.http.HttpRequest;
import com.zenvidor.hongyan.android.utils.http.codec.BytesDecoder;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GirlRecommendLoader extends BaseJsonRequest {
    /**
     * True until a response is parsed or an error is handled; deliverError uses it to allow the
     * fallback load only for the very first refresh.
     */
    private boolean firstLoad = true;
    /**
     * Set by the fallback path, so a first page parsed there is not written back through
     * saveFirstPage.
     */
    private boolean fromNetwork = false;

    /**
     * Sent as current_channel while above -1, and overwritten by the channel each response
     * reports.
     */
    private int currentChannel = 1;
    private int currentPage;
    private int lastPage;
    /**
     * A single instance that every parse mutates and returns, so callers share it and see the
     * accumulated list.
     */
    private TabUserBean result = new TabUserBean();

    private String saveCacheTime;

    public GirlRecommendLoader(PositionedCallback<TabUserBean> callback) {
        super(ServerUrls.buildBeautyApiUrl("reocmmenduser"), callback);
    }


    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", Integer.toString(10));
        // A refresh always asks for page 1; loadMore asks for the page after the last one parsed,
        // e.g. currentPage 3 gives page 4.
        if (loadType == 0) {
            params.put("page", "1");
        } else {
            params.put("page", Integer.toString(currentPage + 1));
        }
        // Token captured only from refresh responses and sent back on later requests.
        if (saveCacheTime != null) {
            params.put("save_cache_time", saveCacheTime);
        }
        if (currentChannel > -1) {
            params.put("current_channel", Integer.toString(currentChannel));
        }
        return params;
    }


    public TabUserBean parseUsers(JSONObject jsonObject) throws JSONException, IllegalStateException {
        firstLoad = false;
        // A null or empty body leaves the paging state and result untouched and returns the
        // previous content.
        if (jsonObject == null || "{}".equals(jsonObject.toString())) {
            return result;
        }
        if (loadType == 0 && jsonObject.has("save_cache_time")) {
            saveCacheTime = jsonObject.optString("save_cache_time");
        }
        List<RmdUserBean> users = null;
        JSONObject pageObj = jsonObject.optJSONObject("page");
        if (pageObj != null) {
            if (pageObj.has("current_page")) {
                currentPage = pageObj.getInt("current_page");
            }
            if (pageObj.has("last_page")) {
                lastPage = pageObj.getInt("last_page");
            }
            if (pageObj.has("current_channel")) {
                currentChannel = pageObj.getInt("current_channel");
            }
            Gson gson = new Gson();
            users = gson.fromJson(pageObj.optString("list"), new TypeToken<List<RmdUserBean>>() {
            }.getType());
        }

        List<AdvertBean.Advert> adverts = null;
        AdvertBean advertBean = new AdvertBean();
        if (jsonObject.has("advert")) {
            Gson gson = new Gson();
            adverts = gson.fromJson(jsonObject.optString("advert"), new TypeToken<List<AdvertBean.Advert>>() {
            }.getType());
            advertBean.setAdvert(adverts);
        }

        if (jsonObject.has("ratio")) {// 封面宽高比
            JSONObject ratioObject = jsonObject.getJSONObject("ratio");
            // Float division, e.g. w 3 and h 4 give 0.75; an h of 0 yields an infinite or NaN
            // ratio rather than an exception.
            result.setW_hRatio((float) ratioObject.getInt("w") / ratioObject.getInt("h"));
        }

        // 第一页数据只在非备用加载时保存
        if (currentPage == 1 && !fromNetwork) {
            HttpConfig.getInstance().saveFirstPage(jsonObject);
        }

        // A refresh replaces users and adverts, even with an AdvertBean whose list is null. A
        // later page appends users and replaces adverts only when that page carried at least one.
        if (loadType == 0) {
            result.setUsers(users);
            result.setAdverts(advertBean);
        } else {
            result.addUsers(users);
            if (adverts != null && adverts.size() > 0) {
                result.setAdverts(advertBean);
            }
        }
        return result;

    }


    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return parseUsers(jsonObject);
    }


    private void loadFromNetwork() {
        HttpConfig.getInstance().loadFirstPage(new HttpCallback() {
            @Override
            public void onStart(HttpRequest request, Object tag, Object extra) {
            }

            @Override
            public void onPause(HttpRequest request, Object tag, Object extra) {
            }

            @Override
            public void onCancel(HttpRequest request, Object tag, Object extra) {
            }

            @Override
            public void onSuccess(HttpRequest request, byte[] result, Object tag, Object extra) {
                loading = false;
                String jsonString = BytesDecoder.decode(result);
                JSONObject jsonObject = null;
                // Empty or malformed text becomes an empty object, which parseUsers answers with
                // the unchanged result.
                if (TextUtils.isEmpty(jsonString)) {
                    jsonObject = new JSONObject();
                } else {
                    try {
                        jsonObject = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        jsonObject = new JSONObject();
                    }
                }
                try {
                    fromNetwork = true;
                    TabUserBean users = parseUsers(jsonObject);
                    if (listener != null) {
                        listener.onSuccess(users);
                    }
                    if (indexedListener != null) {
                        indexedListener.onSuccess(users, loadType);
                    }
                } catch (Exception e) {
                    RequestError error = new RequestError();
                    error.addError(-4, jsonObject.toString());
                    deliverError(error);
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception ex, Object tag, Object extra) {
                loading = false;
                deliverError(new RequestError(-3, RequestError.NETWORK_ERROR_MESSAGE));
            }
        });
    }

    @Override
    public void deliverError(RequestError error) {
        // 首次刷新失败时改用备用加载
        if (loadType == 0 && firstLoad) {
            loadFromNetwork();
        } else {
            super.deliverError(error);
        }
        firstLoad = false;
    }


    public void refresh() {
        if (!isLoading()) {
            loadType = 0;
            super.post();
        }
    }

    public void loadMore() {
        if (!isLoading() && hasMore()) {
            loadType = 1;
            super.post();
        }
    }

    /**
     * Both counters start at 0, so this is false until a response reports a last_page beyond
     * current_page; for example, page 2 of 5 gives true.
     */
    public boolean hasMore() {
        return lastPage > currentPage;
    }

    @Override
    public void get() {
        throw new UnsupportedOperationException("please use refresh or loadmore instead");
    }

    @Override
    public void post() {
        throw new UnsupportedOperationException("please use refresh or loadmore instead");
    }

}
