/*
 * Keeps every live loaded so far and the number of the next page, and fetches one page of ten at a
 * time through a one-off request. A success merges that page into the list and hands the callback
 * a copy with the next page number; a failure hands on the first error message. The loading flag
 * is set for each request and cleared by either outcome.
 */
package com.zenvidor.hongyan.android.function.live;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.common.list.ListCallback;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the live list (live_list) page by page: load() starts again at the first page, loadMore()
 * adds the next one. The callback gets all lives loaded so far.
 */
public class LiveListPresenter {

    private static final int PAGE_SIZE = 10;

    private final ListCallback<LiveBean> callback;
    private final List<LiveBean> lives = new ArrayList<>();
    /**
     * Starts at 1 so loadMore does nothing until a load has shown that more pages exist; it
     * becomes 0 once the last page has been read.
     */
    private int nextPage = 1;
    private boolean loading;

    public LiveListPresenter(Context context, ListCallback<LiveBean> callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load() {
        request(1);
    }

    public void loadMore() {
        if (!loading && nextPage > 1) {
            request(nextPage);
        }
    }

    private void request(final int page) {
        loading = true;
        new BaseJsonRequest<List<LiveBean>>(ServerUrls.buildApiUrl("live_list"), new BaseJsonRequest.SimpleCallback<List<LiveBean>>() {
            @Override
            public void onSuccess(List<LiveBean> data) {
                loading = false;
                // A first page replaces everything, so a reload never shows lives twice.
                if (page == 1) {
                    lives.clear();
                }
                lives.addAll(data);
                // A copy, so the list the caller holds is not changed by later pages; nextPage is
                // 0 when no page follows.
                callback.onSuccess(new ArrayList<>(lives), nextPage);
            }

            @Override
            public void onFailure(RequestError requestError) {
                loading = false;
                callback.onFailure(requestError.getFirstMessage());
            }
        }) {
            @Override
            public List<LiveBean> parseResponse(JSONObject data) {
                // Example: current_page 2 with last_page 5 gives nextPage 3; current_page 5 with
                // last_page 5 gives 0, which turns loadMore into a no-op.
                nextPage = data.optInt("current_page") < data.optInt("last_page") ? data.optInt("current_page") + 1 : 0;
                return new Gson().fromJson(data.optJSONArray("list").toString(), new TypeToken<List<LiveBean>>() {
                }.getType());
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", Integer.toString(page));
                params.put("pagesize", Integer.toString(PAGE_SIZE));
                return params;
            }
        }.post();
    }
}
