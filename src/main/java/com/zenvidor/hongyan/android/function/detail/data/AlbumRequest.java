/*
 * Builds one paged album request for a beauty and hands back the raw JSON, which the caller reads
 * for its list and last page.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs beauty_album: one page of a beauty's album ("page": its "list" and "last_page"). num is
 * the page size, type the kind of items (0 all).
 */
public class AlbumRequest extends BaseJsonRequest<JSONObject> {

    private String girlId;
    private int num;
    private int page;
    private int type;

    public AlbumRequest(String girlId, int num, int page, int type, SimpleCallback<JSONObject> callback) {
        // The URL is fixed by the endpoint name; the beauty and paging values are sent as
        // parameters.
        super(ServerUrls.buildApiUrl("beauty_album"), callback);
        this.girlId = girlId;
        this.num = num;
        this.page = page;
        this.type = type;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The beauty id is passed unchanged, so a null id goes into the map as null.
        params.put("beauty_uid", girlId);
        params.put("num", String.valueOf(num));
        // Sent as given, with no check; which page number comes first is up to the server.
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public JSONObject parseResponse(JSONObject data) throws JSONException, IllegalStateException {
        // Returns the JSON unparsed, so each caller picks "list" and "last_page" out of it.
        return data;
    }
}
