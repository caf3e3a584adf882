/*
 * Carries the result of a blacklist action in public fields, with no accessors; subscribers check
 * type to know how to read success.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

/**
 * Posted on the event bus when a blacklist action ends. Type 12 is a block: success is false
 * once the other user is on the blacklist.
 */
public class BlacklistEvent {

    public int type;
    public boolean success;
}
