package com.zenvidor.hongyan.android.function.live.bean;

/**
 * Asks for the live list to be shown (the empty live tab's "look around" button).
 */
public class ShowLiveListEvent {
}
