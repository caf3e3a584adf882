/*
 * Shared helpers for the purchase tests: reading a field of user 10001 from the server state,
 * opening PurchaseActivity on a given tab, and reaching a tab's view. Tabs are fragments in a
 * FragmentPagerAdapter, so callers poll page() through waitFor until the view exists.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;

import org.robolectric.Robolectric;

/**
 * The purchase tests sign user 10001 in (no VIP, stamps or coins, as seeded): its state on the
 * stand-in, and the purchase centre.
 */
public abstract class BuyTestBase extends AppTestBase {

    /** A field of user 10001 on the API server stand-in (0 when absent). */
    protected int user(String field) throws Exception {
        com.google.gson.JsonObject user = server.state().user("10001");
        // A missing field reads as 0, so a field that was never set cannot be told apart from one
        // that is zero.
        return user.has(field) ? user.get(field).getAsInt() : 0;
    }

    protected PurchaseActivity openPurchase(int type) {
        // type selects the opening tab (the tests pass 0 for VIP and 1 for stamps); scene is
        // always 30 here.
        return Robolectric.buildActivity(PurchaseActivity.class,
                new Intent().putExtra("type", type).putExtra("scene", 30)).setup().get();
    }

    /** The view of a tab of the purchase centre, null until the pager has made it. */
    protected View page(PurchaseActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.purchase_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }
}
