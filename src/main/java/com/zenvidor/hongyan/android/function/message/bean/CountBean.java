/*
 * Holds a single integer count, written through its only setter.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class CountBean {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
