package com.zenvidor.hongyan.android.function.message.bean;

/**
 * The ToggleBean event, its flag set through setEnabled.
 */
public class ToggleSettingBean extends ToggleBean {

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
