/*
 * On the stamp tab of the purchase centre, picks the first of three packs, checks that only that
 * pack is marked, and taps purchase until BuyActivity is started for a result carrying that pack's
 * YouPiaoItem.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.BuyActivity;
import com.zenvidor.hongyan.android.function.buy.BuyTestBase;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;

import org.junit.Test;

public class MyStampFragmentTest extends BuyTestBase {

    @Test
    public void picksAPackMarksItAndOpensTheCheckout() throws Exception {
        signIn("10001");
        PurchaseActivity activity = openPurchase(1);
        waitFor(() -> page(activity, 1) != null
                && ((GridView) page(activity, 1).findViewById(R.id.item_container)).getCount() == 3);
        View stampTab = page(activity, 1);
        GridView packs = stampTab.findViewById(R.id.item_container);

        // The grid is asked for a new view for position 0 and clicked with it; the radio buttons
        // below are read from freshly built views, which show the current selection.
        packs.performItemClick(packs.getAdapter().getView(0, null, packs), 0, 0);
        assertTrue(((RadioButton) packs.getAdapter().getView(0, null, packs).findViewById(R.id.radioBtn)).isChecked());
        assertFalse(((RadioButton) packs.getAdapter().getView(1, null, packs).findViewById(R.id.radioBtn)).isChecked());

        // the purchase waits for the user's stamp state too
        waitFor(() -> {
            // The tap is repeated inside the poll because it starts nothing until the user's stamp
            // state has loaded; peek leaves the intent in place for the next line to take.
            stampTab.findViewById(R.id.btn_purchase).performClick();
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        Intent checkout = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BuyActivity.class.getName(), checkout.getComponent().getClassName());
        // The first pack in the grid carries index 1 in the stamp config.
        assertEquals(1, ((YouPiaoConfigBean.YouPiaoItem) checkout.getSerializableExtra("youpiao_item")).getIndex());
    }
}
