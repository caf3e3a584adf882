/*
 * Checks connectivity, adds the app's request headers and turns an error answer into a
 * RequestError.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.Map;

import org.json.JSONObject;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // No active network gives null, which counts as offline.
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * An error answer is {"status": not 1, "code": n, "msg": text}; the code falls back to the
     * status when the answer has none.
     */
    public static RequestError parseError(JSONObject json) {
        // {"status":0,"code":402,"msg":"x"} gives code 402; without "code" the status 0 is used,
        // with neither it is 0, and a missing msg gives an empty string.
        return new RequestError(json.optInt("code", json.optInt("status")), json.optString("msg"));
    }

    /**
     * Every request carries the device id and, when signed in, the account's session token.
     */
    public static void addHeader(Map<String, String> headers, String deviceId) {
        if (deviceId != null) {
            // Keys already in the map are replaced; a null id or token leaves that header out.
            headers.put("deviceid", deviceId);
        }
        String token = AccountManager.getInstance().getToken();
        if (token != null) {
            headers.put("token", token);
        }
    }
}
