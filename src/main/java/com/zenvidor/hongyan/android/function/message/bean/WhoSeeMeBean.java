/*
 * Holds two integers, num and num_all, each with a getter and setter; the num_all field is
 * declared after its accessors.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

public class WhoSeeMeBean implements IBean {

	private int num;

	public int getNum_all() {
		return num_all;
	}

	public void setNum_all(int num_all) {
		this.num_all = num_all;
	}

	private int num_all;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
