/*
 * Mutable payload; the sender sets type before delivering it.
 */
package com.zenvidor.hongyan.android.function.mine.message;

/**
 * Tells the mine tab about its fans: type 2 the fans were viewed, other types new fans arrived
 * (their number is in the preference new_fans_num).
 */
public class MineMessageEvent {

    public int type;
}
