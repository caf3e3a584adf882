/*
 * Holds the callback base type used by the app's network requests.
 */
package com.zenvidor.hongyan.android.utils.http;

import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.utils.network.ResponseCallbacks;

/**
 * The answers of the app's API requests.
 */
public class ApiCallbacks {

    /**
     * A request's answer: its data, or the error. Any BaseJsonRequest takes it (its failure is
     * handed on as onError).
     */
    public abstract static class RequestCallback<T> implements ResponseCallbacks.Listener<T>, BaseJsonRequest.SimpleCallback<T> {

        /**
         * Bridges the two interfaces: a failure reported through SimpleCallback reaches onError,
         * so subclasses write their error handling once for both.
         */
        @Override
        public void onFailure(RequestError requestError) {
            onError(requestError);
        }
    }
}
