// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.widget.provider;

import android.text.Spannable;

import io.rong.imkit.model.UIConversation;

/**
 * The kit's row for private chats, which the app's own provider replaces whole.
 */
public abstract class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    public abstract Spannable getSummary(UIConversation data);
}
