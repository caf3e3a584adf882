/*
 * Pays for the 3-month VIP plan on BuyActivity, once with too few coins, once through the weixin
 * pay way and once with coins bought first, then reads user 10001's fields from the server state.
 * Payments are cancelled until PayService.setPays(true) is called. Each test signs in a user who
 * starts with no coins and no VIP, so every grant seen afterwards comes from that test's purchase.
 */
package com.zenvidor.hongyan.android.function.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.RadioButton;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.NotEnoughGoldDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import standin.billing.PayService;

public class BuyActivityTest extends BuyTestBase {

    /** The checkout of the 3-month plan (index 3, 780 coins), once its pay ways have loaded. */
    private BuyActivity openCheckout() throws Exception {
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class, BuyActivity.createGoldIntent(
                RuntimeEnvironment.getApplication(), 1, 3, 3, 78, 780, "送30元话费", 31, 1, null)).setup().get();
        RadioButton coins = (RadioButton) activity.findViewById(R.id.btn_hongyanbi);
        // Pay ways load asynchronously; the coin button is ready once it is visible and its label
        // includes the balance text.
        waitFor(() -> coins.getVisibility() == View.VISIBLE && coins.getText().toString().contains("余额"));
        return activity;
    }

    private static Dialog successDialog(Activity activity) {
        // Dialogs shown by other activities also appear in this list, so each candidate is matched
        // against this activity before it is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BuySuccessDialog
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void tooFewCoinsOpensTheNotEnoughGoldDialog() throws Exception {
        signIn("10001");
        BuyActivity activity = openCheckout();

        activity.findViewById(R.id.btn_hongyanbi).performClick();
        // With 0 coins and a 780-coin plan, tapping pay opens NotEnoughGoldDialog straight away
        // and grants nothing.
        activity.findViewById(R.id.btn_pay).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof NotEnoughGoldDialog);
        assertEquals(0, user("svip"));
    }

    @Test
    public void weixinOrderGrantsVipOnlyOncePaid() throws Exception {
        signIn("10001");
        BuyActivity activity = openCheckout();
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_weixin)).isChecked());

        activity.findViewById(R.id.btn_pay).performClick();
        // Payments still fail by default, so this first order ends in the cancelled toast and svip
        // stays 0.
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user("svip"));

        PayService.setPays(true);
        activity.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> successDialog(activity) != null);
        // Once paid, the plan sets svip to 1 and adds 30 huafei on the server.
        assertEquals(1, user("svip"));
        assertEquals(30, user("huafei"));

        successDialog(activity).findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        // Confirming the success dialog finishes the checkout with RESULT_OK, so whatever opened
        // it can react.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void coinPurchaseTakesTheCoinsAndClosesTheCheckout() throws Exception {
        signIn("10001");
        PayService.setPays(true);
        Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicBoolean ordered = new AtomicBoolean();
        // Coins are bought through PurchaseHelper from a plain activity before the checkout opens,
        // leaving the user with 1100 coins.
        new PurchaseHelper(wallet).requestBuy(0, 1, 2, 0, new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                ordered.set(true);
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        });
        waitFor(ordered::get);
        assertEquals(1100, user("gold"));

        BuyActivity activity = openCheckout();
        activity.findViewById(R.id.btn_hongyanbi).performClick();
        activity.findViewById(R.id.btn_pay).performClick();

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 1100 − 780 = 320: paying with coins deducts the plan's price and grants VIP.
        assertEquals(320, user("gold"));
        assertEquals(1, user("svip"));
    }
}
