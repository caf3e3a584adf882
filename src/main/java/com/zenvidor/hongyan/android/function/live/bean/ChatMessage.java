/*
 * An immutable name-and-text pair, built by LiveMessageStore and shown by CommentAdapter; both
 * fields are fixed at construction.
 */
package com.zenvidor.hongyan.android.function.live.bean;

/**
 * A line of a live room's chat: who (name) and what (text).
 */
public class ChatMessage {

    private final String name;
    private final String text;

    public ChatMessage(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
