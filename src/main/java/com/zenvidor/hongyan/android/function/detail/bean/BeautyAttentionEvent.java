/*
 * A plain event whose public fields are set once in the constructor. ProfileDialog posts one after
 * every follow request, whether it succeeds or fails.
 */
package com.zenvidor.hongyan.android.function.detail.bean;

/**
 * Tells how a follow of a beauty (uid) went: success, and where it was asked (type; 6 the live
 * room's profile card).
 */
public class BeautyAttentionEvent {

    public int type;
    public boolean success;
    public String uid;

    public BeautyAttentionEvent(int type, boolean success, String uid) {
        this.type = type;
        this.success = success;
        this.uid = uid;
    }
}
