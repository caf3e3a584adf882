/*
 * One shared token request whose fixed listener saves a received token in AccountManager, then
 * passes success or failure to whichever callback was set last. getInstance swaps that callback
 * in, and releaseCallback clears it so a screen that has gone is no longer called.
 */
package com.zenvidor.hongyan.android.activity;

import com.zenvidor.hongyan.android.common.RongCloudTokenRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.RequestError;

/**
 * The one IM token request of the app: it keeps the new token in the account and hands it to the
 * screen that waits for it, if that screen is still there.
 */
public class TokenRefreshRequest extends RongCloudTokenRequest {

    private static TokenRefreshRequest instance;

    /**
     * Each getInstance call replaces this, so only the latest caller is told the result and
     * earlier callers are dropped. A null value means results are only saved.
     */
    private SimpleCallback<String> callback;

    private TokenRefreshRequest() {
        // No callback goes to the parent. Instead the inherited listener is set to the handlers
        // below, so every result passes through them.
        super(null);
        listener = new SimpleCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // The token is saved before the callback runs, so the callback already finds it in
                // the account.
                AccountManager.getInstance().setRongToken(token);
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }

            @Override
            public void onFailure(RequestError requestError) {
                if (callback != null) {
                    callback.onFailure(requestError);
                }
            }
        };
    }

    public static synchronized TokenRefreshRequest getInstance(SimpleCallback<String> callback) {
        if (instance == null) {
            instance = new TokenRefreshRequest();
        }
        instance.callback = callback;
        return instance;
    }

    public static synchronized void releaseCallback() {
        if (instance != null) {
            instance.callback = null;
        }
    }
}
