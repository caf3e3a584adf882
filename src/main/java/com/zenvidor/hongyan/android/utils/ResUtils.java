/*
 * Static access to strings, string arrays and colors through a context stored once by init();
 * every getter throws NullPointerException if it is called before init().
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Resources through the application context, which sfApplication sets before any class that reads
 * a string at load time (RequestError, FundsMessages) is loaded.
 */
public class ResUtils {

    private static Context context;

    public static void init(Context appContext) {
        // The application context is kept, so the static field holds no screen alive.
        context = appContext.getApplicationContext();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
