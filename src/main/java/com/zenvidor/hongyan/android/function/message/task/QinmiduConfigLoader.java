/*
 * Fetches a config from the server and keeps it in memory inside a singleton. The first fetch
 * starts when the instance is created. requestConfig answers at once from the cached value, or
 * else stores one callback and starts another fetch, which hands the config over when it succeeds.
 */
package com.zenvidor.hongyan.android.function.message.task;

import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;
import com.zenvidor.hongyan.android.function.message.request.QinmiduConfigRequest;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

public class QinmiduConfigLoader {

    interface ConfigCallback {
        void onConfigLoaded(QinmiduConfig config);
    }

    private QinmiduConfig config;
    /**
     * Only one waiting callback is held; a later requestConfig before a response replaces it.
     */
    private ConfigCallback pendingCallback;

    private QinmiduConfigLoader() {
        loadConfig();
    }

    public static QinmiduConfigLoader getInstance() {
        if (instance == null) {
            synchronized (QinmiduConfigLoader.class) {
                if (instance == null) {
                    instance = new QinmiduConfigLoader();
                }
            }
        }
        return instance;
    }

    public static QinmiduConfigLoader instance = null;

    /**
     * Each call made while nothing is cached starts a new request, even if the constructor's
     * request is still pending.
     */
    public void requestConfig(ConfigCallback callback){
        if (config != null) {
            callback.onConfigLoaded(config);
        } else {
            pendingCallback = callback;
            loadConfig();
        }
    }

    private void loadConfig(){
        new QinmiduConfigRequest(new BaseJsonRequest.SimpleCallback<QinmiduConfig>() {
            @Override
            public void onSuccess(QinmiduConfig bean) {
                config = bean;
                if (pendingCallback != null) {
                    pendingCallback.onConfigLoaded(config);
                    pendingCallback = null;
                }
            }

            @Override
            public void onFailure(RequestError error) {
                // The waiting callback is dropped without being called. config stays null, so the
                // next requestConfig fetches again.
                pendingCallback = null;
            }
        }).post();
    }
}
