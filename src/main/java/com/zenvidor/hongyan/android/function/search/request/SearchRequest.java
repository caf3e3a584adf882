/*
 * Drives paged search for one query. load and loadMore both go through request, which sets
 * loading, posts a PageRequest, and sends the reply to the first-page or load-more callbacks by
 * page number. PageRequest is an inner class, so it reads the outer object's query and page size
 * and writes its currentPage and lastPage.
 */
package com.zenvidor.hongyan.android.function.search.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.common.paging.PagingCallback;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches beauties by tag id or by keyword (whichever is not null), page by page: load() asks for
 * the first page, loadMore() for the next one while the server reports more.
 */
public class SearchRequest {

    private final String tagId;
    private final String keyword;
    private final PagingCallback<GirlBean> callback;
    /**
     * Read each time a request builds its params, so a change affects only later requests.
     */
    private int pageSize = 10;
    private int currentPage;
    private int lastPage;
    /**
     * Set while a request is out. Only loadMore checks it; load() always sends.
     */
    private boolean loading;

    /**
     * The context is not kept.
     */
    public SearchRequest(Context context, String tagId, String keyword, PagingCallback<GirlBean> callback) {
        this.tagId = tagId;
        this.keyword = keyword;
        this.callback = callback;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void load() {
        request(1);
    }

    public void loadMore() {
        if (!loading && hasMore()) {
            request(currentPage + 1);
        }
    }

    public boolean hasMore() {
        // Before any reply both numbers are 0, so there is nothing more to load.
        return currentPage < lastPage;
    }

    private void request(final int page) {
        loading = true;
        new PageRequest(page, new BaseJsonRequest.SimpleCallback<List<GirlBean>>() {
            @Override
            public void onSuccess(List<GirlBean> list) {
                loading = false;
                // hasMore reads the page numbers that parseResponse stored. With current_page 3
                // and last_page 3, isEnd is 1; with 2 and 3, it is 0.
                int isEnd = hasMore() ? 0 : 1;
                // Page 1 comes from load(), so it reports through onSuccess and onError; later
                // pages report through the load-more methods.
                if (page == 1) {
                    callback.onSuccess(list, isEnd);
                } else {
                    callback.onLoadMoreSuccess(list, isEnd);
                }
            }

            @Override
            public void onFailure(RequestError error) {
                loading = false;
                if (page == 1) {
                    callback.onError(error.getFirstMessage());
                } else {
                    callback.onLoadMoreError(error.getFirstMessage());
                }
            }
        }).post();
    }

    private class PageRequest extends BaseJsonRequest<List<GirlBean>> {

        private final int page;

        PageRequest(int page, SimpleCallback<List<GirlBean>> callback) {
            super(ServerUrls.buildApiUrl("search"), callback);
            this.page = page;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // A tag id wins over a keyword; when both are null, only page and pagesize are sent.
            if (tagId != null) {
                params.put("tag_id", tagId);
            } else if (keyword != null) {
                params.put("keyword", keyword);
            }
            params.put("page", Integer.toString(page));
            params.put("pagesize", Integer.toString(pageSize));
            return params;
        }

        @Override
        public List<GirlBean> parseResponse(JSONObject data) throws JSONException {
            JSONObject pageObj = data.getJSONObject("page");
            currentPage = pageObj.getInt("current_page");
            lastPage = pageObj.getInt("last_page");
            return new Gson().fromJson(pageObj.getJSONArray("list").toString(), new TypeToken<List<GirlBean>>() {
            }.getType());
        }
    }
}
