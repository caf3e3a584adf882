/*
 * Declares a class with no fields or methods, so its instances hold no state.
 */
package com.zenvidor.hongyan.android.common;

public class EmptyHolder {
}
