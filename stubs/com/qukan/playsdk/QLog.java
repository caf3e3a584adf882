// Stand-in for the video player SDK com.qukan.playsdk (not served by any registry), see README.
package com.qukan.playsdk;

import android.util.Log;

/**
 * The player's log.
 */
public class QLog {

    public static void e(Throwable throwable) {
        Log.e("QkMediaPlayer", "player error", throwable);
    }
}
