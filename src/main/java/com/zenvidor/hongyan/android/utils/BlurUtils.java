/*
 * Blurs a bitmap cheaply by shrinking it and stretching it back with filtering.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * The bitmap blurred: scaled down by radius and back up to its size.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // With radius 4, a 400 x 300 bitmap goes to 100 x 75 and back; radius must be at least 1,
        // as 0 divides by zero.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / radius),
                Math.max(1, bitmap.getHeight() / radius), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
