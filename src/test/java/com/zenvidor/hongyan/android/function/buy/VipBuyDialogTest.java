/*
 * Covers two VIP dialogs. The first empties the server config's pay_way list, loads VipBuyDialog,
 * and checks that tapping pay shows a toast while the dialog stays open. The second shows the
 * need-VIP dialog and checks that its positive button starts PurchaseActivity on tab 0.
 */
package com.zenvidor.hongyan.android.function.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.zenvidor.hongyan.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VipBuyDialogTest extends BuyTestBase {

    @Test
    public void anOfferWithNoPayWayLoadsAndRefusesToPay() throws Exception {
        signIn("10001");
        // The server state is changed before loadConfig runs, so the dialog receives an empty
        // pay_way array.
        server.state().data.getAsJsonObject("vip_config").add("pay_way", new JsonArray());
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        final VipBuyDialog dialog = new VipBuyDialog(chat, 0, 32);
        final AtomicBoolean loaded = new AtomicBoolean();
        dialog.refreshPayState();
        // The dialog is shown only from onLoaded, so its views reflect the loaded config when pay
        // is tapped.
        dialog.loadConfig(new VipBuyDialog.ConfigLoadListener() {
            @Override
            public void onLoaded() {
                loaded.set(true);
                dialog.show();
            }

            @Override
            public void onLoadFailed() {
            }
        });
        waitFor(loaded::get);

        dialog.findViewById(R.id.btn_pay).performClick();

        assertEquals("暂无可用的支付方式", ShadowToast.getTextOfLatestToast());
        // With no pay way the dialog shows the toast and stays open instead of dismissing itself.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void needVipDialogOpensTheVipTab() throws Exception {
        // No sign-in is made: showing the need-VIP dialog and starting PurchaseActivity from it
        // does not require an account in this test.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        VipDialogHelper.showNeedVipDialog(detail, R.string.vip_desc_text, 30);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        Intent purchase = shadowOf(detail).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The default of -1 separates a missing extra from tab 0.
        assertEquals(0, purchase.getIntExtra("type", -1));
    }
}
