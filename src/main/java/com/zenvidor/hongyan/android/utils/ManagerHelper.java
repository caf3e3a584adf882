/*
 * A singleton whose init() creates the database and image-loader singletons at launch and, for a
 * signed-in account, resends failed uploads.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;

import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.task.YoupiaoBalanceManager;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * Starts the app's managers when the app launches.
 */
public class ManagerHelper {

    private static ManagerHelper instance;

    private final Context context;

    private ManagerHelper(Context context) {
        // Keeps the application context, so the singleton holds no screen alive; the first
        // caller's context is the one kept.
        this.context = context.getApplicationContext();
    }

    public static synchronized ManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ManagerHelper(context);
        }
        return instance;
    }

    public void init() {
        DatabaseManager.getInstance(context);
        // Creates the wrapper only; Universal Image Loader itself is set up on the first display
        // call.
        ImageLoader.getInstance();
        // Stamp records whose upload failed earlier are sent again.
        if (AccountManager.getInstance().isLoggedIn()) {
            new YoupiaoBalanceManager().uploadUnsavedRecords();
        }
    }
}
