// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.imkit.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the conversation list and the system messages show them.
 */
public class RongDateUtils {

    /**
     * The time of day for today, the month and day within this year, else the full date.
     */
    public static String getConversationListFormatDate(long time, Context context) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The time of day for today, else the date with the time, as the chat shows above a message.
     */
    public static String getConversationFormatDate(long time, Context context) {
        String date = getConversationListFormatDate(time, context);
        return date.contains(":") ? date : date + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
