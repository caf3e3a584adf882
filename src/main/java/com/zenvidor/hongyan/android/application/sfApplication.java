package com.zenvidor.hongyan.android.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zenvidor.hongyan.android.utils.ResUtils;

public class sfApplication extends Application {

    private static sfApplication instance;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ResUtils.init(this);
        requestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static sfApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static SharedPreferences getPrefs() {
        return instance.getSharedPreferences("preference_default", Context.MODE_PRIVATE);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
