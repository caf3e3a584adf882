/*
 * Uses one request object for both paging calls. refresh and loadMore set position and post;
 * getParams picks the page from position; parseResponse stores the paging numbers and fills the
 * shared TabGirlBean that every callback receives.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabGirlBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the nearby beauties (neargirl). One TabGirlBean is kept: refresh (position 0)
 * replaces its beauties with page 1, loadMore (position 1) adds the next page.
 */
public class NearGirlPresenter extends BaseJsonRequest<TabGirlBean> {

    private static final int PAGE_SIZE = 15;

    /**
     * The same instance goes to every callback, so a kept reference also sees the next page's
     * beauties.
     */
    private final TabGirlBean result = new TabGirlBean();
    private int currentPage;
    private int lastPage;

    public NearGirlPresenter(PositionedCallback<TabGirlBean> callback) {
        super(ServerUrls.buildApiUrl("neargirl"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", Integer.toString(PAGE_SIZE));
        // A refresh always asks for page 1. After current_page 2, a load-more asks for page 3.
        params.put("page", position == 0 ? "1" : Integer.toString(currentPage + 1));
        return params;
    }

    @Override
    public TabGirlBean parseResponse(JSONObject data) throws JSONException {
        JSONObject page = data.getJSONObject("page");
        // Stored from each reply, so hasMore always reflects the latest page numbers.
        currentPage = page.getInt("current_page");
        lastPage = page.getInt("last_page");
        List<GirlBean> girls = new Gson().fromJson(page.getJSONArray("list").toString(),
                new TypeToken<List<GirlBean>>() {
                }.getType());
        if (position == 0) {
            result.setGirls(girls);
        } else {
            result.addGirls(girls);
        }
        return result;
    }

    /**
     * Ignored while a request is in flight.
     */
    public void refresh() {
        if (!isLoading()) {
            position = 0;
            post();
        }
    }

    public void loadMore() {
        // Before any reply both page numbers are 0, so hasMore is false and loadMore does nothing
        // until a refresh has been answered.
        if (!isLoading() && hasMore()) {
            position = 1;
            post();
        }
    }

    public boolean hasMore() {
        return lastPage > currentPage;
    }
}
