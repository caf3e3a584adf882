/*
 * Plain holder of five values: a name, a header and a description string, plus an integer type and
 * count. Each has a getter and setter that store and return it unchanged, with no checks. Unset
 * values stay at Java's defaults of null and zero.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class MessageItemInfo{
	
	private String name;
	private String header;
	private int type;
	
	private int count;
	
	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
