// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit.widget.adapter;

import android.view.View;

import io.rong.imlib.model.Message;

/**
 * Only its listener is used: the app's HongyanMessageAdapter is the chat's message list adapter.
 */
public class MessageListAdapter {

    /** A tap on a row's failed-send icon. */
    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message message, View view);
    }
}
