package com.zenvidor.hongyan.android.function.sayhello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.function.recommend.girl.NewUserRecommendGirlFragmentTest;
import com.zenvidor.hongyan.android.preference.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        RongIMClient.connect(me.getRong_token(), null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SayHelloDialog);
        SayHelloDialog dialog = (SayHelloDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit).performClick();
        waitFor(() -> !dialog.isShowing());

        waitFor(NewUserRecommendGirlFragmentTest.oneSentToEachBeauty());
        assertTrue(SharedPrefs.open(home, "preference_sayhello", 0).getBoolean("has_sayhello_10001", false));
        assertEquals(1, server.state().pair("greets", "10001", "20003").get("greeted").getAsInt());
        TextMessage greeting = (TextMessage) ImHub.messages(Conversation.ConversationType.PRIVATE, "20001").get(0).getContent();
        assertEquals(home.getString(R.string.say_hello_content2), greeting.getContent());

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
