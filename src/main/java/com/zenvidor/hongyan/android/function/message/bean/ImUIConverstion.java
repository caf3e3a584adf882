/*
 * Subclasses the Rong IM kit's UIConversation without adding or overriding anything.
 */
package com.zenvidor.hongyan.android.function.message.bean;

import io.rong.imkit.model.UIConversation;

public class ImUIConverstion extends UIConversation {

}
