/*
 * Loads a JSON list endpoint one page at a time and keeps the items gathered so far. fetchPage or
 * postPage sends the request through NetworkClient. A success goes to parseResponse, which checks
 * status, reads data and the optional page block, then hands the list string to the subclass's
 * parseItems; applyData is the shared path that delivers parsed items. Every failure goes to
 * onLoadFailed, and both it and applyData report to the PageCallback and clear loading. Page-1
 * responses can be cached under cacheKey, and a first failed load can fall back to fetchLocalData
 * when useLocalData is set.
 */
package com.zenvidor.hongyan.android.common.paging;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.network.NetworkClient;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载器基类
 *
 * @param <T> 加载项的数据类型
 */
public abstract class PagedLoader<T> {

    /**
     * 自动加载，默认值为true
     */
    protected boolean autoLoad = true;

    /**
     * Receives every load result; the result paths call it without a null check, so it must be
     * non-null.
     */
    protected PageCallback<T> callback;
    /**
     * Optional (null from the two shorter constructors) and told only about non-empty batches
     * added to items.
     */
    protected PageDataListener<T> listener;
    protected Context context;

    /**
     * 是否还有下一页数据需要加载
     */
    protected boolean hasMore = true;
    /**
     * 是否加载中
     */
    protected boolean loading;
    protected boolean pendingRefresh = false;
    /**
     * 缓存原有加载项的数量
     */
    protected int cachedCount = 0;
    /**
     * 接口url
     */
    protected String url;
    /**
     * 加载项列表
     */
    protected List<T> items;
    /**
     * 每页加载的个数
     */
    protected int pageSize = 10;
    /**
     * 当前请求加载的页码
     */
    protected int currentPage = 1;
    /**
     * 后台返回的最后一页页码
     */
    protected int lastPage = currentPage;

    /**
     * Within this class these three counters are only zeroed by reset.
     */
    protected int loadCount;
    protected int refreshCount;
    protected int retryCount;
    /**
     * Gates the local-data fallback; it is cleared after any parsed response or failure and never
     * set back, so fetchLocalData is tried at most once per loader.
     */
    private boolean firstLoad = true;
    /**
     * 在第一次加载请求失败后，是否加载本地数据
     */
    protected boolean useLocalData = false;

    /**
     * 附加的http请求参数
     */
    protected Map<String, String> requestParams = new HashMap<>();
    /**
     * Set from data.save_cache_time when present; otherwise it keeps its previous value.
     */
    protected String saveCacheTime;//保存缓存数据时间

    /**
     * When non-null, raw page-1 network responses are written to CacheManager under this key.
     */
    protected String cacheKey = null;

    /**
     * initialize runs at the end of this constructor, before subclass field initializers run, so
     * it must not depend on subclass fields.
     */
    public PagedLoader(Context context, PageCallback<T> callback, PageDataListener<T> listener) {
        this.callback = callback;
        this.listener = listener;
        this.context = context;
        assert callback != null;
        items = new ArrayList<>();
        initialize();
    }

    public PagedLoader(Context context, PageCallback<T> callback) {
        this(context, callback, null);
    }

    /**
     * url is stored only after this() has already run initialize, so initialize sees url as null
     * here.
     */
    public PagedLoader(Context context, String url, PageCallback<T> callback) {
        this(context, callback, null);
        this.url = url;
    }

    /**
     * Clears counters, rewinds to page 1 and empties items, but leaves hasMore and lastPage
     * untouched.
     */
    protected void reset() {
        loadCount = refreshCount = 0;
        currentPage = 1;
        retryCount = 0;
        if (items != null)
            items.clear();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Prefers the server's last_page when positive: currentPage 2 and lastPage 5 gives true. With
     * lastPage 0 it falls back to hasMore. Both fields start at 1, so this is false until a
     * response says otherwise.
     */
    public boolean hasNextPage() {
        if (lastPage > 0)
            return currentPage < lastPage;
        else
            return hasMore;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    /**
     * On page 1, items already counted in cachedCount are reported as a successful first page.
     * Otherwise the first ever failure with useLocalData tries local data, and any other failure
     * is reported. Later pages always report a more-page failure.
     */
    public void onLoadFailed(String message, int page) {
        if (page == 1) {
            if (cachedCount > 0) {
                callback.onFirstPageLoaded(items, cachedCount);
                cachedCount = 0;
            } else if (firstLoad && useLocalData) {
                firstLoad = false;
                loadLocalInBackground();
            } else {
                callback.onFirstPageFailed(message);
            }
        } else {
            callback.onMorePageFailed(message);
        }

        loading = false;
        firstLoad = false;
    }

    /**
     * 发出get请求查询网络数据
     *
     * @param params 请求参数
     * @param page   页码
     */
    public void fetchPage(Map<String, String> params, final int page) {
        // The final page is captured so both Volley callbacks know which page they answer. Network
        // successes are parsed with cache enabled.
        NetworkClient.get(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject r) {
                parseResponse(r, page, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onLoadFailed(RequestError.REQUEST_FAILED, page);
            }
        });
    }

    /**
     * 发送post请求查询网络数据
     *
     * @param params 请求参数
     * @param page   页码
     */
    public void postPage(Map<String, String> params, final int page) {
        // Same flow as fetchPage, sent as POST.
        NetworkClient.post(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject r) {
                parseResponse(r, page, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoadFailed(RequestError.REQUEST_FAILED, page);
            }
        });
    }

    /**
     * 解析请求返回的json数据
     *
     * @param response 返回数据
     * @param page     页码
     * @param cache    是否缓存数据到本地
     */
    private void parseResponse(JSONObject response, int page, boolean cache) {
        // Cleared before parsing, so a local-data reload that fails cannot trigger another
        // fallback.
        firstLoad = false;
        if (response != null) {
            // cache response
            if (cacheKey != null && cache && page == 1) {
                // Only network page-1 responses are cached; the local reload passes cache=false
                // and is not written back.
                CacheManager.getInstance(context).put(cacheKey, response.toString(), null);
            }

            try {
                // Any status other than 1, including a missing one read as 0, is treated as a
                // failure using the server's message.
                if (response.optInt("status") == 1) {
                    // Throws JSONException when data is absent, which becomes a parse-error
                    // failure below.
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("save_cache_time")) {
                        this.saveCacheTime = data.getString("save_cache_time");
                    }
                    JSONObject extra = null;
                    if (data.has("page"))
                        extra = data.getJSONObject("page");
                    // currentPage and lastPage follow the server's values, while the page argument
                    // still decides whether applyData treats this as the first page.
                    if (extra != null) {
                        if (extra.has("current_page"))
                            currentPage = extra.getInt("current_page");
                        if (extra.has("last_page"))
                            lastPage = extra.getInt("last_page");
                        AppLog.log(this.getClass().getSimpleName(), "currentPage= " + currentPage + "  lastPage= " + lastPage);
                        parseExtra(extra);
                        // optString yields an empty string when list is missing, so parseItems
                        // must accept "".
                        this.parseItems(extra.optString("list"), page);
                    } else {
                        // Without a page block, parseItems gets null and the paging fields keep
                        // their old values.
                        this.parseItems(null, page);
                    }
                } else {
                    onLoadFailed(NetworkUtils.parseStatus(response).getFirstMessage(), page);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The server's msg, or empty if absent, is appended after the parse-error text.
                onLoadFailed(RequestError.PARSE_ERROR + "----" + response.optString("msg"), page);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onLoadFailed(e.getMessage(), page);
            }
        } else
            onLoadFailed(RequestError.EMPTY_RESPONSE, page);
    }

    /**
     * 解析额外数据，如分页等
     *
     * @param extra 额外数据
     * @throws JSONException
     */
    public void parseExtra(JSONObject extra) throws JSONException {
    }

    /**
     * onItemsReceived runs for every page, even an empty one. loading is cleared at the end
     * whichever branch runs.
     */
    public void applyData(List<T> itemList, int page) {
        onItemsReceived(itemList);

        if (page == 1) {
            int append = 0;

            // Only a non-empty first page replaces items; an empty or null first page keeps the
            // current items and still reports success.
            if (itemList != null && itemList.size() > 0) {
                append = itemList.size();
                reset();
                items.addAll(itemList);
                if (listener != null) {
                    listener.onItemsAdded(itemList);
                }
            }

            // The reported count adds cachedCount; 10 new items with cachedCount 0 reports 10, and
            // cachedCount is consumed.
            append += cachedCount;
            cachedCount = 0;
            callback.onFirstPageLoaded(items, append);
        } else {
            onMoreItemsReceived(itemList);
            if (itemList != null && itemList.size() > 0) {
                int append = itemList.size();
                items.addAll(itemList);
                if (listener != null) {
                    listener.onItemsAdded(itemList);
                }
                callback.onMorePageLoaded(items, append);
            } else {
                // An empty or null later page ends paging through hasMore, which hasNextPage uses
                // only when lastPage is not positive.
                hasMore = false;
                callback.onNoMoreData();
            }
        }
        loading = false;
    }

    /**
     * 检索本地数据
     *
     * @return 本地缓存的数据
     */
    public JSONObject fetchLocalData() {
        return null;
    }

    /**
     * Runs fetchLocalData on a single worker thread, but future.get waits for it, so parsing and
     * callbacks happen on the calling thread. With the default fetchLocalData returning null, this
     * ends in an empty-response failure.
     */
    private void loadLocalInBackground() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executor.submit(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return fetchLocalJson();
            }

            public JSONObject fetchLocalJson() throws Exception {
                return fetchLocalData();
            }
        });
        // Shutdown lets the submitted task finish and then lets the worker thread end.
        executor.shutdown();

        try {
            // failed if the result is not retrieved from cache
            JSONObject result = future.get();
            // Parsed as page 1 with cache=false, so local data is not written back to the cache.
            parseResponse(result, 1, false);
        } catch (Exception e) {
            // Because firstLoad is already false, this failure goes to onFirstPageFailed unless
            // cachedCount is positive, never back to this method.
            onLoadFailed(RequestError.REQUEST_FAILED, 1);
        }
    }

    /**
     * 解析字符串为类型数据列表
     *
     * @param str  字符串数据
     * @param page 页码
     * @throws JSONException
     */
    public abstract void parseItems(String str, int page) throws JSONException;

    /**
     * 收到数据时的回调
     *
     * @param items 加载项列表
     */
    public abstract void onItemsReceived(List<T> items);

    /**
     * 加载后续数据时的回调
     *
     * @param items 加载项列表
     */
    public abstract void onMoreItemsReceived(List<T> items);

    /**
     * Called from the constructor.
     */
    public abstract void initialize();
}
