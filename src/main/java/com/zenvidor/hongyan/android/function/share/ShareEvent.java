package com.zenvidor.hongyan.android.function.share;

/**
 * Posted when the user has shared something.
 */
public class ShareEvent {
}
