package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Posted by the chat fragment when it has sent a message of its own; carries nothing.
 */
public class ConversationEvent {
}
