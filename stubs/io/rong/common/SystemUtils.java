// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

    /**
     * True when the top activity of the front task belongs to the given package.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppRunningOnTop(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getPackageName().equals(packageName);
    }
}
