package com.zenvidor.hongyan.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomerServiceHelper {

    /**
     * Today as "yyyy-MM-dd", the prefix of the database's "yyyy-MM-dd HH:mm:ss" timestamps.
     */
    public static String getDatePrefix() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
