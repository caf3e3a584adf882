// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.emoticon;

import android.text.Spannable;

/**
 * The kit's emoji images. The stand-in has none: emoji characters are left to the system font.
 */
public class AndroidEmoji {

    /** Puts emoji images into the text in place; here the text stays as it is. */
    public static Spannable ensure(Spannable text) {
        return text;
    }
}
