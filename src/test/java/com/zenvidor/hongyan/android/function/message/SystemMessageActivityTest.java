/*
 * Checks that SystemMessageActivity for system target 1000 lists only OneSystemMessage notices and
 * not plain texts, marks every message of that conversation read, and opens the linked profile
 * when a notice row is tapped.
 */
package com.zenvidor.hongyan.android.function.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;

import io.rong.imlib.ImHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemMessageActivityTest extends NotifyTestBase {

    @Test
    public void listsTheNoticesAsReadAndARowOpensItsTarget() throws Exception {
        signInAndConnect();
        setDevice(true, false, false);
        ImHub.deliver(Conversation.ConversationType.SYSTEM, "1000", "1000",
                new OneSystemMessage("新功能上线", "2024-05-01", "快来看看", "", "0", "20001"));
        // A plain text in the same conversation must not become a row.
        ImHub.deliver(Conversation.ConversationType.SYSTEM, "1000", "1000", TextMessage.obtain("不是公告"));
        // Runs pending main-looper work so that delivery handling finishes before the screen
        // opens.
        shadowOf(Looper.getMainLooper()).idle();

        SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class,
                new Intent().putExtra("targetId", "1000")).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.system_message_lv);
        waitFor(() -> list.getAdapter() != null);
        // Only the notice becomes a row, so the count is 1.
        assertEquals(1, list.getAdapter().getCount());
        // Every message in the conversation ends up read, the plain text included.
        for (Message message : ImHub.messages(Conversation.ConversationType.SYSTEM, "1000")) {
            assertTrue(message.getReceivedStatus().isRead());
        }

        list.performItemClick(null, 0, 0);
        // The tapped row opens the profile whose id, 20001, is the notice's last argument.
        assertEquals("20001", waitForStarted().getStringExtra("girl_detail_id"));
    }
}
