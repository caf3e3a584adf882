package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Write-only: enabled can be set, but this class has no getter for it.
 */
public class ToggleSettingBean {

	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
