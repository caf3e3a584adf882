/*
 * Base for form-style JSON requests: a subclass supplies the parameters and turns the "data"
 * object of a successful reply into a T, and this class sends them through NetworkClient and
 * routes the outcome. When generateToken has been called, post and get add the token as "tk", and
 * the success listener decrypts the reply with a key built from that token before parsing. A reply
 * whose "status" is 1 is parsed and handed to whichever callback was given. Every other outcome
 * becomes a RequestError with a negative code and goes through deliverError. The loading flag is
 * set after sending and cleared when any result is delivered.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.security.crypto.ResponseDecryptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest<T> {

    /**
     * Static, so it is shared by all instances; each constructor overwrites it with its own
     * subclass's simple name.
     */
    private static String logTag;

    protected boolean loading = false;

    private String url;
    protected SimpleCallback<T> listener;
    protected PositionedCallback<T> indexedListener;
    /**
     * Index passed back to PositionedCallback; nothing here assigns it, so it stays 0 unless a
     * subclass sets it.
     */
    protected int position;

    /**
     * Stays null until generateToken runs; while it is null, no "tk" parameter is sent and replies
     * are parsed without decryption.
     */
    private String token = null;

    public BaseJsonRequest(String url, PositionedCallback<T> listener) {
        this.url = url;
        this.indexedListener = listener;
        logTag = this.getClass().getSimpleName();
    }

    public BaseJsonRequest(String url, SimpleCallback<T> listener) {
        this.url = url;
        this.listener = listener;
        logTag = this.getClass().getSimpleName();
    }

    /**
     * Keeps the last six digits of the current time in milliseconds, e.g. "12345678" becomes
     * "345678"; a shorter string would be kept whole. It must run before post or get for the token
     * to be sent.
     */
    protected void generateToken() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        if (timeStamp.length() >= 6) {
            timeStamp = timeStamp.substring(timeStamp.length() - 6, timeStamp.length());
        }
        token = timeStamp;
    }

    private String getToken() {
        return token;
    }

    public void post() {
        Map<String, String> params = getParams();
        //加密
        if (getToken() != null) {
            // The shared empty map from Collections is immutable, so it is replaced with a HashMap
            // before put; a null map is replaced as well.
            if (params == null || params == Collections.EMPTY_MAP) {
                params = new HashMap<>();
            }
            params.put("tk", getToken());
        }
        // loading is set after the call returns; the listeners set it back to false when a result
        // arrives.
        NetworkClient.post(url, params, createSuccessListener(), createErrorListener());
        loading = true;
    }

    public void get() {
        Map<String, String> params = getParams();
        //加密
        if (getToken() != null) {
            if (params == null || params == Collections.EMPTY_MAP) {
                params = new HashMap<>();
            }
            params.put("tk", getToken());
        }
        NetworkClient.get(url, params, createSuccessListener(), createErrorListener());
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Asks the application's request queue to cancel everything tagged with this url; loading is
     * not reset here.
     */
    public void cancel() {
        if (url != null) {
            sfApplication.getRequestQueue().cancelAll(url);
        }
    }

    private Response.Listener<String> createSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading = false;
                JSONObject json = null;
                if (response != null) {
                    if (getToken() != null) {
                        // The key is the token followed by a fixed suffix, so it matches the token
                        // sent as "tk" with this same request.
                        response = ResponseDecryptor.decrypt(response, getToken() + "YOUR_KEY_SUFFIX");
                    }
                    // Any parse failure, or a null result from decryption, leaves json null and
                    // leads to the -2 service error below.
                    try {
                        json = response != null ? new JSONObject(response) : null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json != null) {
                    AppLog.d(logTag, json.toString());

                    // optInt yields 0 when "status" is missing, so such a reply takes the error
                    // branch; if "data" is absent, parseResponse receives null.
                    if (json.optInt("status") == 1) {
                        T result;
                        try {
                            result = parseResponse(json.optJSONObject("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RequestError requestError = new RequestError();
                            requestError.addError(-4, RequestError.JSON_EXCEPTION);
                            deliverError(requestError);
                            return;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            RequestError requestError = new RequestError();
                            requestError.addError(-6, RequestError.ILLEGAL_EXCEPTION);
                            deliverError(requestError);
                            return;
                        }
                        // Both callbacks are checked, though each constructor sets only one of
                        // them.
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                        if (indexedListener != null) {
                            indexedListener.onSuccess(result, position);
                        }
                    } else {
                        RequestError error = NetworkUtils.parseError(json);
                        AppLog.i("BaseJsonRequest error message= " + error.getFirstMessage() + " baseRequst= " + url);
                        deliverError(error);
                    }
                } else {
                    RequestError requestError = new RequestError();
                    requestError.addError(-2, RequestError.SERVICE_EXCEPTION);
                    deliverError(requestError);
                }
            }
        };
    }

    public abstract T parseResponse(JSONObject data) throws JSONException, IllegalStateException;

    public abstract Map<String, String> getParams();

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

    /**
     * Public, so subclasses or callers can report their own errors through the same path; it
     * clears loading before notifying.
     */
    public void deliverError(RequestError requestError) {
        loading = false;
        AppLog.d(logTag, "Request error= " + requestError.toString());
        if (listener != null) {
            listener.onFailure(requestError);
        }
        if (indexedListener != null) {
            indexedListener.onError(requestError, position);
        }
    }

    public interface SimpleCallback<T> {

        void onSuccess(T data);

        void onFailure(RequestError requestError);
    }

    public interface PositionedCallback<T> {

        void onSuccess(T data, int position);

        void onError(RequestError requestError, int position);
    }
}
