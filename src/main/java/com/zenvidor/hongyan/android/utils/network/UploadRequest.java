/*
 * Volley request that posts a MultipartBody and parses the reply into a JSONObject for the
 * listener. setBody must be called before the queue sends it, because getBody writes that body and
 * getBodyContentType takes its content type from it. Headers added through addHeader are sent with
 * the request. Replies that are not valid JSON become a ParseError and reach the error listener
 * instead.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest extends Request {

    private MultipartBody body;
    Map<String, String> headers = new HashMap<>(1);
    private final Response.Listener<JSONObject> listener;

    @Override
    protected void deliverResponse(Object response) {
        // Request is used as a raw type, so the parsed value arrives as Object and is cast back to
        // the JSONObject produced by parseNetworkResponse.
        notifyListener((JSONObject) response);
    }

    public UploadRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
    }

    public void setBody(MultipartBody body) {
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return body != null ? body.getContentTypeHeader().getValue() : null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() {

        // If writing fails, the error is logged and whatever bytes were written so far are sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            body.writeTo(bos);
        } catch (IOException e) {
            AppLog.e("", "IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; HttpHeaderParser falls back to its
            // default when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject json = new JSONObject(jsonString);

            return Response.success(json,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Delivers the parsed response to the listener the Request was
     * initialized with.
     *
     * @param result Response from the network after parsing
     */
    protected void notifyListener(JSONObject result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    /**
     * The argument is handed to NetworkUtils.addHeader together with this request's header map,
     * which getHeaders returns.
     */
    public void addHeader(String deviceId) {
        NetworkUtils.addHeader(headers, deviceId);
    }
}
