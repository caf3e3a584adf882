/*
 * Small stateless helpers used across the app: toasts, opening the customer-service chat through
 * the app's IM helper, formatting mute end times and today's date, and checks of overlay
 * permission, lock screen and foreground state, plus vibration. The three toast methods all end in
 * ToastUtils.show, which ignores null or empty text.
 */
package com.zenvidor.hongyan.android.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.imlib.model.Conversation;

public class CustomerServiceHelper {

    /**
     * The customer-service account that the service chat talks to.
     */
    public static final String SERVICE_ID = "1000";

    public static void showToast(String text) {
        ToastUtils.show(text);
    }

    public static void showError(String text) {
        ToastUtils.show(text);
    }

    public static void showMessage(String text) {
        ToastUtils.show(text);
    }

    /**
     * Opens the chat with customer service.
     */
    public static void open(Context context) {
        // Opens a conversation of the customer-service type with SERVICE_ID, titled with the
        // str_customer_service string.
        sfApplication.getImHelper().startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE,
                SERVICE_ID, context.getString(R.string.str_customer_service));
    }

    public static void openCustomerService(Context context) {
        open(context);
    }

    public static void startCustomerService(Context context) {
        open(context);
    }

    /**
     * A mute's end (seconds since the epoch) as "yyyy-MM-dd HH:mm".
     */
    public static String formatShutUpTime(long endSeconds) {
        // endSeconds is multiplied by 1000 because Date takes milliseconds; the text is in the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(endSeconds * 1000));
    }

    public static String formatShutUpTime(String endSeconds) {
        // Throws NumberFormatException for null or non-numeric text.
        return formatShutUpTime(Long.parseLong(endSeconds));
    }

    /**
     * Today as "yyyy-MM-dd", the prefix of the database's "yyyy-MM-dd HH:mm:ss" timestamps.
     */
    public static String getDatePrefix() {
        // Uses the device's default time zone, so the prefix matches timestamps stored in local
        // time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before Android 6.0 there is no overlay permission to check at run time, so the answer
        // there is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isScreenLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // Only full foreground counts: a process that is merely visible returns false,
                    // as does one missing from the list.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Needs the VIBRATE permission; the duration is in milliseconds.
     */
    public static void vibrate(Context context, long milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }
}
