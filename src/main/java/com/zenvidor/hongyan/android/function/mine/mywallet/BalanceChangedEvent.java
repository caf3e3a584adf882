/*
 * Mutable payload; changed stays false until the sender sets it.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet;

/**
 * Posted when the coin balance may have changed (a top-up was paid).
 */
public class BalanceChangedEvent {

    public boolean changed;
}
