/*
 * Drives the coin top-up screen under Robolectric against the test server. The first test opens
 * the screen through its own start helper with two coin counts, checks the shortfall banner,
 * switches the package selection, pays, and polls the server balance. It then taps the outer
 * layout to close the screen. The second test seeds a default payment way in server data and waits
 * for the matching radio button to become checked.
 */
package com.zenvidor.hongyan.android.function.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.view.FlowRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.billing.PayService;

public class ChargeActivityTest extends AppTestBase {

    @Test
    public void thePickedPackagePaidWithAlipayAddsItsCoins() throws Exception {
        signIn("10001");
        // Payments are set to succeed, so tapping charge leads to a server-side coin credit
        // instead of a failure path.
        PayService.setPays(true);
        // The shortfall banner is expected to show 100, which is the difference of the two counts
        // passed here (130 minus 30).
        ChargeActivity.startCharge(RuntimeEnvironment.getApplication(), 30, 130);
        // startCharge only fires an intent on the application. It is read back and handed to
        // buildActivity, so the activity sees exactly the extras the helper wrote.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tv_need_more_coins)).getText().toString().contains("100"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_charge_need_coin_layout).getVisibility());
        FlowRadioGroup packages = (FlowRadioGroup) activity.findViewById(R.id.frg_charge_layout);
        // Packages are loaded asynchronously, so the test waits for the rows before looking
        // buttons up by their view ids 1 and 2.
        waitFor(() -> packages.getChildCount() == 2); // rows [0, 1] and [2]
        assertTrue(((RadioButton) packages.findViewById(1)).isChecked());

        // Clicking package 2 must uncheck package 1, because the group keeps a single selection
        // across its rows.
        packages.findViewById(2).performClick();
        assertFalse(((RadioButton) packages.findViewById(1)).isChecked());
        activity.findViewById(R.id.tv_charge_now).performClick();

        // The credit happens on the server after the pay flow completes, so the balance is polled
        // rather than asserted at once.
        waitFor(() -> server.state().user("10001").get("gold").getAsInt() == 1100); // 980 and 120 back
        activity.findViewById(R.id.rl_charge_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theServersDefaultPayWayIsSelected() throws Exception {
        // The setting is written before sign-in and before the activity is built, so the screen's
        // first load already sees it.
        server.state().data.addProperty("charge_default_pay_way", 1);
        signIn("10001");
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        RadioButton weixin = (RadioButton) activity.findViewById(R.id.rb_weixin);
        // Selection is applied only after the server answers, hence the wait instead of an
        // immediate assertion.
        waitFor(weixin::isChecked);
    }
}
