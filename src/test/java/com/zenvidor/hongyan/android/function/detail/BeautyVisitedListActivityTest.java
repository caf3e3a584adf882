/*
 * Opens the visitor list of user 10001, whose two visitors appear as cards in a SideViewPager.
 * Without VIP the names are masked and tapping a card shows a MessageDialog; after a VIP purchase,
 * a card rebound for position 1 shows the real name and opens that visitor's profile. Another test
 * leaves the screen before the list arrives and checks that the load happens again on return.
 */
package com.zenvidor.hongyan.android.function.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.detail.adapter.BeautyVisitedListAdapter;
import com.zenvidor.hongyan.android.function.detail.view.SideViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.billing.PayService;

/**
 * User 10001 opens who visited them; the seed has 20001 and 20002 as visitors, 20001 last.
 */
public class BeautyVisitedListActivityTest extends AppTestBase {

    /**
     * Set by open() and shared by the tests that call it.
     */
    private BeautyVisitedListActivity activity;
    private BeautyVisitedListAdapter adapter;

    private void open() throws Exception {
        signIn("10001");
        activity = Robolectric.buildActivity(BeautyVisitedListActivity.class).setup().get();
        SideViewPager pager = (SideViewPager) activity.findViewById(R.id.viewPager);
        // The adapter is attached asynchronously; two views mean both visitors have loaded.
        waitFor(() -> pager.getAdapter() != null && ((BeautyVisitedListAdapter) pager.getAdapter()).getViews().size() == 2);
        adapter = (BeautyVisitedListAdapter) pager.getAdapter();
    }

    @Test
    public void aNonVipSeesStarredVisitorsAndIsOfferedVip() throws Exception {
        open();
        View card = adapter.getViews().get(0);
        // Card 0 is the most recent visitor, 20001, whose name is masked for a user without VIP.
        assertEquals("小*", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("共有2位美女看过你", ((TextView) activity.findViewById(R.id.tv_beauty_count)).getText().toString());

        card.performClick();
        // Without VIP, a tap offers VIP in a MessageDialog instead of opening a profile.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    @Test
    public void aLoadCutShortByLeavingRunsAgainOnReturn() throws Exception {
        signIn("10001");
        // Built without setup() so the lifecycle can be stepped by hand.
        ActivityController<BeautyVisitedListActivity> screen = Robolectric.buildActivity(BeautyVisitedListActivity.class).create().start().resume();
        // Left before the main looper has run, so before the list could arrive.
        screen.pause().stop().restart().start().resume();
        SideViewPager pager = (SideViewPager) screen.get().findViewById(R.id.viewPager);
        // If the interrupted load were not run again, the adapter would stay null and this wait
        // would never end.
        waitFor(() -> pager.getAdapter() != null);
    }

    @Test
    public void aVipTapOnARecycledCardOpensThatVisitorsProfile() throws Exception {
        open();
        PayService.setPays(true);
        // Buys VIP with payments succeeding and no callback, so the change is confirmed by polling
        // below.
        new PurchaseHelper(activity).requestBuy(1, 1, 1, 32, null);
        // The server records svip first, then the local account catches up, so both are waited
        // for.
        waitFor(() -> server.state().user("10001").get("svip").getAsInt() == 1);
        waitFor(() -> AccountManager.getInstance().isVip());

        // Card 0's view is reused for position 1, which checks that a recycled view is rebound to
        // the second visitor, 20002.
        View card = adapter.bindView(1, adapter.getViews().get(0), (SideViewPager) activity.findViewById(R.id.viewPager));
        assertEquals("婉儿", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        card.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(GirlDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The click opens the profile of the position the view was rebound to, not of the visitor
        // it was first built for.
        assertEquals("20002", profile.getStringExtra("girl_detail_id"));
    }
}
