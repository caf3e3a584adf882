/*
 * Sends gifts from the gift panel as a chat or live-room caller would open it. With coins bought
 * first, ten roses are sent from the chat scene, and the test checks the giver's gold, the
 * receiver's charm, the pair's intimacy, and the gift message in the private conversation. With no
 * coins, the live-scene send button opens the top-up screen with the missing amount and leaves
 * both balances untouched. openPanel is the shared path: it waits for the gifts and balance, then
 * selects the first gift.
 */
package com.zenvidor.hongyan.android.function.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.view.LineGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import standin.billing.PayService;

public class SendGiftActivityTest extends AppTestBase {

    /**
     * Users start without gold or charm keys, so a missing key reads as 0 instead of failing.
     */
    private static int field(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    /** Opens the panel as the chat (scene 1) or the live room (scene 0) does, once its gifts and balance show. */
    private SendGiftActivity openPanel(int scene) throws Exception {
        // start only fires an intent on the application. It is read back so the panel gets the
        // scene and target extras.
        SendGiftActivity.start(RuntimeEnvironment.getApplication(), "20001", scene, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SendGiftActivity activity = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        TextView balance = (TextView) activity.findViewById(R.id.tv_user_account_balance);
        // Gift pages and balance load separately, and both must be present before a gift is
        // picked.
        waitFor(() -> pager.getChildCount() > 0 && balance.length() > 0);
        LineGridView grid = (LineGridView) pager.getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the rose, 10 coins
        return activity;
    }

    @Test
    public void tenRosesTakeTheirCoinsAndAreSentInTheChat() throws Exception {
        RongIMClient.connect(signIn("10001").getRong_token(), null);
        PayService.setPays(true);
        // A successful coin purchase through PurchaseHelper, on a bare activity, brings the
        // balance to 330 before the panel opens.
        new PurchaseHelper(Robolectric.buildActivity(Activity.class).setup().get()).requestBuy(0, 0, 1, 0, null);
        waitFor(() -> field(server.state().user("10001"), "gold") == 330);
        SendGiftActivity activity = openPanel(1);

        activity.findViewById(R.id.gift_count_layout).performClick();
        ListView counts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The count list is ordered from largest to smallest, so index 5 holds 10.
        counts.performItemClick(counts.getAdapter().getView(5, null, counts), 5, 5); // 1314 520 188 66 30 [10] 1
        assertEquals("10", ((TextView) activity.findViewById(R.id.tv_gift_count)).getText().toString());
        activity.findViewById(R.id.btn_im_send).performClick();

        waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Ten roses at 10 coins each take 100, so 330 - 100 = 230.
        assertEquals(230, field(server.state().user("10001"), "gold"));
        // The receiver gains charm equal to the coins spent: 10 × 10 = 100.
        assertEquals(100, field(server.state().user("20001"), "charm"));
        // Intimacy rises by one per rose sent, giving 10.
        assertEquals(10, field(server.state().pair("qinmi", "10001", "20001"), "num"));
        // The gift goes to the private conversation with the receiver's id, carrying its reward
        // text.
        Message sent = ImHub.messages(Conversation.ConversationType.PRIVATE, "20001").get(0);
        assertTrue(sent.getContent() instanceof GiftMessage);
        assertEquals("亲密度+1", ((GiftMessage) sent.getContent()).getReward());
    }

    @Test
    public void tooFewCoinsOpenTheTopUpInstead() throws Exception {
        signIn("10001");
        SendGiftActivity activity = openPanel(0);

        // The live scene uses btn_send_gift_give, while the chat scene sends with btn_im_send.
        activity.findViewById(R.id.btn_send_gift_give).performClick();

        Intent charge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        // Balance 0 against one rose at 10 coins gives a need of 10, which is passed to the top-up
        // screen.
        assertEquals(10, charge.getIntExtra("girl_charge_needCoin", 0));
        assertEquals(0, field(server.state().user("10001"), "gold"));
        assertEquals(0, field(server.state().user("20001"), "charm"));
    }
}
