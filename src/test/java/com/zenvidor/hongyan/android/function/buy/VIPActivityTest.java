/*
 * Opens VIPActivity for user 10001, who has no VIP, waits for three plan rows to load, checks the
 * status line, and taps the second row's buy button, expecting a BuyActivity intent for buy_item 3
 * and 3 months.
 */
package com.zenvidor.hongyan.android.function.buy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VIPActivityTest extends BuyTestBase {

    @Test
    public void showsTheStateAndPlansAndBuysOne() throws Exception {
        signIn("10001");
        VIPActivity activity = Robolectric.buildActivity(VIPActivity.class).setup().get();
        LinearLayout plans = (LinearLayout) activity.findViewById(R.id.vip_monthly_container);
        // Plans load asynchronously; three rows mean the VIP config has arrived.
        waitFor(() -> plans.getChildCount() == 3);
        assertEquals("你还不是VIP会员", ((TextView) activity.findViewById(R.id.tv_vip)).getText().toString());

        // each row's buy button carries its row as id
        plans.getChildAt(1).findViewById(1).performClick();

        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), checkout.getComponent().getClassName());
        // The second row maps to buy_item 3 and month 3 in the server's plan list.
        assertEquals(3, checkout.getIntExtra("buy_item", 0));
        assertEquals(3, checkout.getIntExtra("month", 0));
    }
}
