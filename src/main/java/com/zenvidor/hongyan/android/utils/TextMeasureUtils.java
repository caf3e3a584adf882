/*
 * Measures a paint's line height and text width in pixels.
 */
package com.zenvidor.hongyan.android.utils;

import android.graphics.Paint;

public class TextMeasureUtils {

    /**
     * The height of a line of the paint's text (ascent to descent).
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so with ascent -28 and descent 7 the height is 35.
        return metrics.descent - metrics.ascent;
    }

    public static float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
