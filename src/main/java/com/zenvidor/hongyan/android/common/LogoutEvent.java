package com.zenvidor.hongyan.android.common;

/**
 * Posted when the account signs out.
 */
public class LogoutEvent {
}
