package com.zenvidor.hongyan.android.function.recommend.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * The new-user picks (nothing in the app hosts this fragment yet, so a bare activity does).
 */
public class NewUserRecommendGirlFragmentTest extends AppTestBase {

    @Test
    public void sayHelloGreetsEveryCardShownThenOpensTheHomeScreen() throws Exception {
        AccountInfo me = signIn("10001");
        RongIMClient.connect(me.getRong_token(), null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewUserRecommendGirlFragment fragment = new NewUserRecommendGirlFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView cards = (RecyclerView) fragment.getView().findViewById(R.id.recylerView);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);

        fragment.getView().findViewById(R.id.say_hello).performClick();
        for (String beauty : new String[]{"20001", "20002", "20003"}) {
            TextMessage sent = (TextMessage) ImHub.messages(Conversation.ConversationType.PRIVATE, beauty).get(0).getContent();
            assertEquals("你好，很高兴认识你~", sent.getContent());
        }
        waitFor(oneSentToEachBeauty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Whether the database counts one message sent from 10001 to each seeded beauty (also for the say-hello test). */
    public static Callable<Boolean> oneSentToEachBeauty() {
        Set<String> counted = new HashSet<>();
        return () -> {
            for (String beauty : new String[]{"20001", "20002", "20003"}) {
                DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).queryBeautyCounts("10001", beauty, cursor -> {
                    if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("send_count")) == 1) {
                        counted.add(beauty);
                    }
                });
            }
            return counted.size() == 3;
        };
    }
}
