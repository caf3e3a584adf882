/*
 * Opens the profile of beauty 20001 as user 10001 and drives its more menu through a block, an
 * unblock and a report, checking the blacklist pair on the server after each change and the screen
 * the report entry starts. Each step opens the menu again through openMenu, so every check reads a
 * newly shown popup.
 */
package com.zenvidor.hongyan.android.function.message.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The more menu of beauty 20001's profile, opened by user 10001.
 */
public class MorePopupWindowTest extends AppTestBase {

    private GirlDetailActivity profile;

    private MorePopupWindow openMenu() {
        profile.findViewById(R.id.menu_more).performClick();
        // Returns the popup the application showed last, cast to MorePopupWindow.
        return (MorePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private boolean blocked() throws Exception {
        // Blocked means the server holds a blacklist pair 10001 to 20001 that has a since field.
        return server.state().pair("blacklist", "10001", "20001").has("since");
    }

    @Test
    public void blockThenUnblockAndReport() throws Exception {
        signIn("10001");
        profile = Robolectric.buildActivity(GirlDetailActivity.class,
                new Intent().putExtra("girl_detail_id", "20001")).setup().get();
        // Waits until the profile shows its id before the menu is used.
        waitFor(() -> "20001".equals(((TextView) profile.findViewById(R.id.tv_id)).getText().toString()));

        MorePopupWindow menu = openMenu();
        assertEquals("拉黑", menu.pullBlackText.getText().toString());
        menu.pullBlackText.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Blocking has to be confirmed in a dialog; the unblock below has no dialog.
        confirm.findViewById(R.id.suer_btn).performClick();
        waitFor(() -> !confirm.isShowing());
        assertTrue(blocked());

        menu = openMenu();
        assertEquals("解除拉黑", menu.pullBlackText.getText().toString());
        menu.pullBlackText.performClick();
        // Unblocking reports through a toast, which is polled for instead of a dialog.
        waitFor(() -> "已解除拉黑".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(blocked());

        openMenu().reportText.performClick();
        // The report entry starts ReportActivity directly, passing the profile id as girlid.
        Intent report = shadowOf(profile).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("20001", report.getStringExtra("girlid"));
    }
}
