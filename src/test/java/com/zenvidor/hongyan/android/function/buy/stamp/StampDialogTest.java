/*
 * Builds StampDialog on a plain activity, waits for its listener's onSuccess, which here signals
 * that loading finished, then shows it and buys the paid pack with payments enabled. Afterwards
 * user 10001 has 50 youpiao and 10 huafei on the server.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.BuyTestBase;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.billing.PayService;

public class StampDialogTest extends BuyTestBase {

    @Test
    public void chatStampDialogLoadsWhenItsListenerIsSetAndBuysThePaidPack() throws Exception {
        signIn("10001");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        final StampDialog dialog = new StampDialog(chat, 50);
        final AtomicBoolean loaded = new AtomicBoolean();
        dialog.refreshPurchase();
        // onSuccess here reports the load, not a payment; the dialog is shown only once it fires.
        dialog.setPayResultListener(new StampDialog.PayResultListener() {
            @Override
            public void onSuccess() {
                loaded.set(true);
                dialog.show();
            }

            @Override
            public void onFailure() {
            }
        });
        waitFor(loaded::get);
        // The dialog's grid holds three packs once loaded.
        assertEquals(3, ((GridView) dialog.findViewById(R.id.goods_container)).getCount());

        PayService.setPays(true);
        dialog.findViewById(R.id.btn_pay).performClick();

        // The dialog dismisses itself after the payment succeeds, so that is what the test waits
        // for.
        waitFor(() -> !dialog.isShowing());
        assertEquals(50, user("youpiao"));
        assertEquals(10, user("huafei"));
    }
}
