/*
 * Maps user levels and intimacy levels to badge drawables and level names, clamping levels that
 * are out of range to the ends of each table.
 */
package com.zenvidor.hongyan.android.utils;

import com.zenvidor.hongyan.android.R;

public class LevelUtils {

    // Levels 1 to 6, as the chat's level-up messages show them.
    private static final int[] USER_LEVELS = {R.drawable.user_level_nanjue_one, R.drawable.user_level_zijue_two,
            R.drawable.user_level_bojue_three, R.drawable.user_level_houjue_four,
            R.drawable.user_level_gongjue_five, R.drawable.user_level_guowang_six};

    private static final int[] QINMI_LEVELS = {R.drawable.qinmi_level_0, R.drawable.qinmi_level_1,
            R.drawable.qinmi_level_2, R.drawable.qinmi_level_3, R.drawable.qinmi_level_4,
            R.drawable.qinmi_level_5, R.drawable.qinmi_level_6};

    /**
     * The badge of an intimacy level (0 to 6; higher levels show the highest badge).
     */
    public static int getQinmiLevelBackground(int level) {
        // -3 gives the level 0 badge and 9 gives the level 6 badge.
        return QINMI_LEVELS[Math.max(0, Math.min(level, QINMI_LEVELS.length - 1))];
    }

    public static int getLevelDrawable(int level) {
        // Returns the intimacy badge, with the same clamping.
        return getQinmiLevelBackground(level);
    }

    /**
     * The badge of a user level from 1 (higher levels show the highest badge).
     */
    public static int getLevelIcon(int level) {
        // Level 3 gives index 2; level 0 or below gives the first badge, and level 10 gives
        // min(10, 6) - 1 = 5, the last.
        return USER_LEVELS[Math.max(0, Math.min(level, USER_LEVELS.length) - 1)];
    }

    public static CharSequence getLevelName(int level) {
        String[] names = ResUtils.getStringArray(R.array.user_level_names);
        // Same 1-based clamping against the names array, so its length sets the highest name; an
        // empty array throws.
        return names[Math.max(0, Math.min(level, names.length) - 1)];
    }
}
