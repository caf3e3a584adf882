package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Asks the open chat for its more menu (report / block); carries nothing.
 */
public class MoreMenuEvent {
}
