// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.common;

import android.util.Log;

/**
 * The SDK's log: writes to the Android log.
 */
public class RLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
