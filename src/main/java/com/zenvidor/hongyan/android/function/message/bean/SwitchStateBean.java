/*
 * Holds one private boolean flag behind getEnabled and setEnabled; it starts false.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class SwitchStateBean {

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
