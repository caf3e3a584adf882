/*
 * Keeps one process-wide list of live screens in the order they were pushed, so the last entry is
 * the top. Pushing, popping and finishing all change that one list, and the bulk finishers walk a
 * copy of it.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live screens, oldest first.
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Nothing stops duplicates: a screen pushed twice is listed twice, and each remove drops only
     * its first match.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        // Returns null when no screen has been pushed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishActivity(Activity activity) {
        // The screen leaves the list before it is asked to finish, and a screen that is already
        // finishing is not finished again.
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivityByClassName(String className) {
        // This walks a copy because finishActivity removes entries from the live list, and
        // changing that list inside its own for-each loop would throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getName().equals(className)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }
}
