/*
 * Base for multipart uploads: the subclass builds a MultipartBody, post sends it through
 * NetworkClient.upload, and the reply, already parsed as JSON, is turned into a T when its
 * "status" is 1. Any other status, a null reply, a parse failure or a network error becomes a
 * RequestError and reaches ObjectCallback.onError through deliverError.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.NetworkUtils;

import org.json.JSONObject;

public abstract class BaseObjectRequest<T> {

    private static String logTag;

    protected boolean loading = false;

    protected ObjectCallback<T> callback;

    private String url;

    public BaseObjectRequest(String url, ObjectCallback<T> callback) {
        this.url = url;
        this.callback = callback;
        logTag = this.getClass().getSimpleName();
    }

    public void post() {
        MultipartBody body = buildBody();
        NetworkClient.upload(url, body, createSuccessListener(), createErrorListener());
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Runs on the reply; loading is cleared on every branch, either at the end of this method or
     * inside deliverError.
     */
    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    AppLog.d(logTag, "Request response= " + response.toString());
                    if (response.optInt("status") == 1) {
                        T result;
                        try {
                            result = parseResponse(response.optJSONObject("data"));
                        } catch (Exception e) {
                            RequestError requestError = new RequestError();
                            requestError.addError(-4, response.toString());
                            deliverError(requestError);
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        // Non-success statuses are turned into an error by NetworkUtils.parseError
                        // from the reply body itself.
                        RequestError error = NetworkUtils.parseError(response);
                        deliverError(error);
                    }
                } else {
                    RequestError requestError = new RequestError();
                    requestError.addError(-2, RequestError.SERVICE_EXCEPTION);
                    deliverError(requestError);
                }
                loading = false;
            }
        };
    }

    public abstract T parseResponse(JSONObject data) throws Exception;

    public abstract MultipartBody buildBody();

    /**
     * All transport failures map to code -3; the details of the VolleyError are not kept.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestError requestError = new RequestError();
                requestError.addError(-3, RequestError.NETWORK_EXCEPTION);
                deliverError(requestError);
            }
        };
    }

    public void deliverError(RequestError requestError) {
        loading = false;
        AppLog.d(logTag, "Request error= " + requestError.toString());
        if (callback != null) {
            callback.onError(requestError);
        }
    }

    public interface ObjectCallback<T> {

        void onError(RequestError requestError);

        void onSuccess(T data);
    }
}
