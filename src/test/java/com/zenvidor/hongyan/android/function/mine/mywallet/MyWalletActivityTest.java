/*
 * Drives the wallet screen under Robolectric for user 10001 and checks four things against the
 * server state. It checks that the balance, the two charge packages and the advert load. It checks
 * that a paid top-up shows the new balance and that the trade-query link opens TradeQueryActivity.
 * It checks that the server's charge_default_pay_way preselects a pay way, and that the bank-card
 * way hands off to a web pay page without adding gold. Each test signs in first and only then
 * builds the activity through its full setup.
 */
package com.zenvidor.hongyan.android.function.mine.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.mywallet.tradequery.TradeQueryActivity;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.billing.PayService;

public class MyWalletActivityTest extends AppTestBase {

    /**
     * Pops the next Intent the application recorded as started, so each call consumes one; it
     * gives null while none is pending.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aPaidTopUpShowsTheNewBalance() throws Exception {
        signIn("10001");
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView balance = (TextView) activity.findViewById(R.id.tv_hongyanbiBanlance);
        ViewGroup packages = (ViewGroup) activity.findViewById(R.id.frg_charge_layout);
        ViewGroup adverts = (ViewGroup) activity.findViewById(R.id.ll_advert);
        // The first loads must settle before any click (balance 0, two package rows, one advert),
        // so the later balance can only come from the top-up.
        waitFor(() -> "0".equals(balance.getText().toString()) && packages.getChildCount() == 2
                && adverts.getChildCount() == 1);

        // Sets PayService to report payments as paid before the charge click.
        PayService.setPays(true);
        activity.findViewById(R.id.tv_charge_now).performClick(); // package 1 by Alipay
        // The balance is read back from the screen, so this checks that the view refreshes after
        // payment and not only that the server changed.
        waitFor(() -> "330".equals(balance.getText().toString()));

        activity.findViewById(R.id.tv_trade_query).performClick();
        assertEquals(TradeQueryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theServersDefaultPayWayIsSelected() throws Exception {
        // The option must be in the server state before the activity starts; value 1 is expected
        // to check rb_weixin.
        server.state().data.addProperty("charge_default_pay_way", 1);
        signIn("10001");
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        RadioButton weixin = (RadioButton) activity.findViewById(R.id.rb_weixin);
        waitFor(weixin::isChecked);
    }

    @Test
    public void theBankCardWayOpensTheWebPayPage() throws Exception {
        signIn("10001");
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        ViewGroup packages = (ViewGroup) activity.findViewById(R.id.frg_charge_layout);
        // Waits for both package rows so the charge click runs against a loaded list.
        waitFor(() -> packages.getChildCount() == 2);

        activity.findViewById(R.id.rb_union).performClick();
        activity.findViewById(R.id.tv_charge_now).performClick();

        // A one-slot array lets the lambda keep the Intent it polled, because a local assigned
        // inside a lambda must be effectively final and nextStarted consumes the Intent.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = nextStarted()) != null);
        assertEquals(WebviewActivity.class.getName(), page[0].getComponent().getClassName());
        assertTrue(page[0].getStringExtra("url").contains("/web/yeepay?order="));
        // Opening the web pay page must leave user 10001's gold at 0 on the server.
        assertEquals(0, server.state().user("10001").get("gold").getAsInt());
    }
}
