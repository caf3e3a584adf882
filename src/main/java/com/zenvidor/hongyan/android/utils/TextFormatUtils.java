/*
 * Converts text with simple HTML markup into styled text through Html.fromHtml.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.text.Html;

/**
 * Text that carries simple HTML markup (the secretary's messages), as styled text.
 */
public class TextFormatUtils {

    public static CharSequence format(Context context, String text) {
        return Html.fromHtml(text);
    }
}
