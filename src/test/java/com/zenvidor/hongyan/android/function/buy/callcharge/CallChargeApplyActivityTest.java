/*
 * Opens the call-charge application screen for user 10001, who has no VIP, waits until the mobile
 * field shows the bound number and is locked, then checks that applying is refused with a toast.
 */
package com.zenvidor.hongyan.android.function.buy.callcharge;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.BuyTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CallChargeApplyActivityTest extends BuyTestBase {

    @Test
    public void showsTheBoundMobileAndRefusesAUserWhoIsNotVip() throws Exception {
        signIn("10001");
        CallChargeApplyActivity activity = Robolectric.buildActivity(CallChargeApplyActivity.class).setup().get();
        EditText mobile = (EditText) activity.findViewById(R.id.et_mobile);
        // The field becomes disabled once the bound number has loaded, so the disabled state is
        // used as the load signal.
        waitFor(() -> !mobile.isEnabled());
        assertEquals("13800000001", mobile.getText().toString());

        activity.findViewById(R.id.btn_apply).performClick();

        // The refusal toast appears asynchronously, so it is polled for.
        waitFor(() -> "开通VIP后才能申请话费".equals(ShadowToast.getTextOfLatestToast()));
    }
}
