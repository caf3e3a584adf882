/*
 * Shows short toasts through the application context, from text, a string resource or a
 * RequestError's first message; the other method names all lead to show().
 */
package com.zenvidor.hongyan.android.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.network.RequestError;

public class ToastUtils {

    public static void show(String text) {
        // Null or empty text shows nothing, so callers may pass a message that may be missing.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(sfApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int resId) {
        show(ResUtils.getString(resId));
    }

    public static void show(RequestError error) {
        show(error.getFirstMessage());
    }

    public static void showLong(int resId) {
        // Passes the resource id straight to Toast, so it skips the empty-text check and shows for
        // the long duration.
        Toast.makeText(sfApplication.getAppContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showError(RequestError error) {
        show(error);
    }

    public static void showError(int resId) {
        show(resId);
    }

    public static void showMessage(String text) {
        show(text);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }
}
