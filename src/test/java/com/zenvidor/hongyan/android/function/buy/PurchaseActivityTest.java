/*
 * Opens the purchase centre with type 1, checks that the pager starts on page 1, and waits for the
 * ticker text to show a call-charge claim message.
 */
package com.zenvidor.hongyan.android.function.buy;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import org.junit.Test;

public class PurchaseActivityTest extends BuyTestBase {

    @Test
    public void opensTheStampTabAndTicksTheCallChargeHistory() throws Exception {
        signIn("10001");
        PurchaseActivity activity = openPurchase(1);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.purchase_pager)).getCurrentItem());
        TextView ticker = (TextView) activity.findViewById(R.id.msg_text);
        // The ticker fills in after the history loads, so the text is polled rather than read
        // once.
        waitFor(() -> ticker.getText().toString().contains("成功领取了30元话费"));
    }
}
