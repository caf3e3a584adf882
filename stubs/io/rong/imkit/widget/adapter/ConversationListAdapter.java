// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.widget.adapter;

import android.content.Context;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

/**
 * The conversation list's rows; the app's adapter draws each through its conversation type's
 * registered provider.
 */
public abstract class ConversationListAdapter extends BaseAdapter<UIConversation> {

    public ConversationListAdapter(Context context) {
        super(context);
    }

    /**
     * The row of this conversation, or -1.
     */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < getCount(); i++) {
            UIConversation item = getItem(i);
            if (item.getConversationType() == type && item.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }
}
