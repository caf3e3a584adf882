/*
 * Builds Volley requests for GET, form POST and multipart upload, and puts them on the
 * application's shared request queue. get folds the params into the URL's query string, post hands
 * them to Volley as a form body, and upload sends a MultipartBody with the device's ANDROID_ID as
 * a header. Every request goes through add, which tags it with the caller's bare URL and turns off
 * response caching.
 */
package com.zenvidor.hongyan.android.utils.network;

import android.net.Uri;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the app's requests through Volley. Each request is tagged with its URL, which is what
 * BaseJsonRequest.cancel() cancels by.
 */
public class NetworkClient {

    public static void get(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // buildUpon keeps any query the URL already has, and appendQueryParameter encodes each
        // pair; for example {page=2} on .../list gives .../list?page=2.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // Tagged with the bare url rather than the built one, so cancelling by URL matches the
        // request whatever params it carried.
        add(new FormRequest(Request.Method.GET, builder.build().toString(), null, listener, errorListener), url);
    }

    public static void post(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        add(new FormRequest(Request.Method.POST, url, params, listener, errorListener), url);
    }

    public static void upload(String url, MultipartBody body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        UploadRequest request = new UploadRequest(url, listener, errorListener);
        request.setBody(body);
        request.addHeader(deviceId());
        add(request, url);
    }

    private static void add(Request<?> request, String tag) {
        request.setTag(tag);
        // With caching off, every call goes to the network.
        request.setShouldCache(false);
        sfApplication.getRequestQueue().add(request);
    }

    private static String deviceId() {
        // Read again on each call from the application context's content resolver.
        return Settings.Secure.getString(sfApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static class FormRequest extends StringRequest {

        private final Map<String, String> params;

        FormRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley encodes these as the POST form body; for GET they are null because get
            // already put them in the URL.
            return params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A new map on every call, filled by NetworkUtils.addHeader with the device id.
            Map<String, String> headers = new HashMap<>();
            NetworkUtils.addHeader(headers, deviceId());
            return headers;
        }
    }
}
