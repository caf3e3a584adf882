/*
 * Declares a type with no fields or methods of its own.
 */
package com.zenvidor.hongyan.android.function.message.bean;

public class EmptyBean {
}
