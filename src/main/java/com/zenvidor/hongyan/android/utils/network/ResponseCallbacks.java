/*
 * Holds only a generic callback interface for one success value or one RequestError.
 */
package com.zenvidor.hongyan.android.utils.network;

public abstract class ResponseCallbacks<T> {

    public interface Listener<T>{
        public void onError(RequestError error);
        public void onSuccess(T t);
    }
}
