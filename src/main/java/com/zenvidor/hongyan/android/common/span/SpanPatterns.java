/*
 * Precompiled patterns that find #tag…# markers in text, one field per three-letter tag.
 */
package com.zenvidor.hongyan.android.common.span;

import java.util.regex.Pattern;

public class SpanPatterns {
    /**
     * Each pattern matches '#', its fixed tag, at least one non-'#' character and a closing '#':
     * "#opaX#" matches, but "#opa#" does not.
     */
    public static final Pattern opaPattern = Pattern.compile("#opa[^#]+#");
    public static final Pattern opbPattern = Pattern.compile("#opb[^#]+#");
    public static final Pattern opcPattern = Pattern.compile("#opc[^#]+#");
    public static final Pattern opdPattern = Pattern.compile("#opd[^#]+#");
    public static final Pattern pbaPattern = Pattern.compile("#pba[^#]+#");
    public static final Pattern pbbPattern = Pattern.compile("#pbb[^#]+#");
    public static final Pattern pbcPattern = Pattern.compile("#pbc[^#]+#");
    public static final Pattern pbdPattern = Pattern.compile("#pbd[^#]+#");
}
