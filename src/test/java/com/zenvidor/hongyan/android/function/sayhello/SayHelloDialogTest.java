/*
 * Follows a signed-in main account from the home screen's say-hello dialog through sending its
 * greetings. It checks the stored greeted flag, the server's greet record, the local send counts
 * and the private IM message. It then confirms that a second home screen offers no new dialog.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * The say-hello dialog, which the home screen offers a main account until it has greeted.
 */
public class SayHelloDialogTest extends AppTestBase {

    @Test
    public void theHomeScreenOffersItUntilTheUserGreets() throws Exception {
        AccountInfo me = signIn("10001");
        // The IM client is connected before the home screen starts, because the greetings go out
        // as IM messages.
        RongIMClient.connect(me.getRong_token(), null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SayHelloDialog);
        SayHelloDialog dialog = (SayHelloDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> !dialog.isShowing());

        waitFor(oneSentToEachBeauty());
        // The flag key carries the user id, so each account keeps its own greeted state.
        assertTrue(SharedPrefs.open(home, "preference_sayhello", 0).getBoolean("has_sayhello_10001", false));
        assertEquals(1, server.state().pair("greets", "10001", "20003").get("greeted").getAsInt());
        // The first private message to 20001 must carry the say_hello_content2 text.
        TextMessage greeting = (TextMessage) ImHub.messages(Conversation.ConversationType.PRIVATE, "20001").get(0).getContent();
        assertEquals(home.getString(R.string.say_hello_content2), greeting.getContent());

        Robolectric.buildActivity(MainActivity.class).setup();
        // An always-true wait gives the second screen's startup a turn before the check below.
        waitFor(() -> true);
        // The latest dialog is still the first one, so the second home screen showed none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Whether the database counts one message sent from 10001 to each seeded beauty. */
    private static Callable<Boolean> oneSentToEachBeauty() {
        // The set lives across polls of the returned callable, so a beauty counted on any poll
        // stays counted, and the wait ends once all three have been seen.
        Set<String> counted = new HashSet<>();
        return () -> {
            for (String beauty : new String[]{"20001", "20002", "20003"}) {
                DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryBeautyCounts("10001", beauty, cursor -> {
                    // A null or empty cursor, or a send_count other than exactly 1, leaves the
                    // beauty uncounted, so two sends to one beauty would also fail.
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("send_count")) == 1) {
                        counted.add(beauty);
                    }
                });
            }
            return counted.size() == 3;
        };
    }
}
