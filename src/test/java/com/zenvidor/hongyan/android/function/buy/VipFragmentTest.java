/*
 * Drives the VIP tab of the purchase centre. Picking a plan in the grid and tapping purchase
 * starts BuyActivity for a result with the plan's months and default pay way, and feeding
 * RESULT_OK back finishes the purchase centre with RESULT_OK as well. A second test taps the
 * banner and checks that the activity it starts has a url extra ending in the call-charge
 * explanation path.
 */
package com.zenvidor.hongyan.android.function.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.zenvidor.hongyan.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class VipFragmentTest extends BuyTestBase {

    @Test
    public void picksAPlanOpensTheCheckoutAndPassesItsResultOn() throws Exception {
        signIn("10001");
        PurchaseActivity activity = openPurchase(0);
        // Both the page view and its grid fill in asynchronously, so the poll waits for the page
        // to exist and for three plans.
        waitFor(() -> page(activity, 0) != null
                && ((GridView) page(activity, 0).findViewById(R.id.vip_monthly_container)).getCount() == 3);
        GridView plans = page(activity, 0).findViewById(R.id.vip_monthly_container);

        // performItemClick needs a view, so a fresh one is built with getView for position 2, the
        // third plan.
        plans.performItemClick(plans.getAdapter().getView(2, null, plans), 2, 0);
        page(activity, 0).findViewById(R.id.btn_purchase).performClick();

        ShadowActivity.IntentForResult checkout = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BuyActivity.class.getName(), checkout.intent.getComponent().getClassName());
        // The third plan is the 12-month plan in the server's config.
        assertEquals(12, checkout.intent.getIntExtra("month", 0));
        // default_selected_pay_way 0 is a position in pay_way [1, 0]: weixin, code 1
        assertEquals(1, checkout.intent.getIntExtra("selected_payway", -1));

        // Delivering the checkout's OK result makes the purchase centre finish and pass RESULT_OK
        // on.
        shadowOf(activity).receiveResult(checkout.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void bannerOpensTheCallChargeExplanation() throws Exception {
        signIn("10001");
        PurchaseActivity activity = openPurchase(0);
        waitFor(() -> page(activity, 0) != null
                && page(activity, 0).findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        page(activity, 0).findViewById(R.id.iv_advert).performClick();

        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/web/huafeishuoming"));
    }
}
