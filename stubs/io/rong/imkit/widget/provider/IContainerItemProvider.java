// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/**
 * Makes and fills the view of one list row. The app registers one per conversation type
 * (RongIM.registerConversationTemplate) and one per message type (RongIM.registerMessageTemplate).
 */
public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    /**
     * A row of the conversation list; its class carries a ConversationProviderTag.
     */
    interface ConversationProvider<T extends UIConversation> extends IContainerItemProvider<T> {

        /**
         * The conversation's title when nothing better is known.
         */
        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }

    /**
     * A message of the chat; its class carries a ProviderTag naming the content class.
     */
    abstract class MessageProvider<C extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public void bindView(View view, int position, UIMessage message) {
            bindView(view, position, (C) message.getContent(), message);
        }

        public abstract void bindView(View view, int position, C content, UIMessage message);

        /**
         * The content as one line, e.g. in the conversation list.
         */
        public abstract Spannable getContentSummary(C content);

        public abstract void onItemClick(View view, int position, C content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, C content, UIMessage message);
    }
}
