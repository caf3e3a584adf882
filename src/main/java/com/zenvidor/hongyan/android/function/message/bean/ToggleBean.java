/*
 * Carries one public boolean flag, false until set; ToggleSettingBean adds a setter.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class ToggleBean {

    public boolean enabled;
}
