/*
 * Holds the screen size and density, read once by init() into static fields; the three dp methods
 * are one and the same conversion.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversions; sfApplication initialises it before any screen is created.
 */
public class DensityUtils {

    public static int screenWidth;
    public static int screenHeight;
    private static float density;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int dp2px(float dp) {
        // Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px; before init() the
        // density is 0 and every result is 0.
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }
}
