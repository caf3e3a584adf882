/*
 * A one-method contract that a list implements so other code can read the ids it currently shows.
 */
package com.zenvidor.hongyan.android.function.common;

import java.util.List;

/**
 * The ids of the items a list shows on screen, or null when it shows none.
 */
public interface VisibleIdsProvider {
    List<String> getVisibleIds();
}
