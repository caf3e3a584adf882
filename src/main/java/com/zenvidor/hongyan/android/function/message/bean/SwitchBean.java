/*
 * Carries one public boolean flag, read and written directly.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class SwitchBean {

    public boolean enabled;
}
