package com.zenvidor.hongyan.android.common;

/**
 * Marker for the beans that Gson fills from server answers.
 */
public interface IBean {
}
