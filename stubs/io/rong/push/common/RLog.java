// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.push.common;

import android.util.Log;

/**
 * The push library's log: writes to the Android log.
 */
public class RLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
