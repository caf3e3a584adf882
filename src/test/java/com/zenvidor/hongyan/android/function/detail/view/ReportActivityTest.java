/*
 * Exercises the report screen for beauty 20001. A whitespace-only description is refused locally.
 * A full report with a gallery picture reaches the server's reports list and closes the screen. A
 * report sent without signing in fails and keeps the screen open. The two fill helpers share one
 * path: choose the second reason, type the description, then submit.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Reports beauty 20001, as MorePopupWindow opens the screen.
 */
public class ReportActivityTest extends AppTestBase {

    /**
     * Builds a fresh report screen for 20001, then fills and submits it.
     */
    private ReportActivity fill(String description) {
        return fill(Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra("girlid", "20001")).setup().get(), description);
    }

    /**
     * Reason row 2 is what the server later records as type 2.
     */
    private ReportActivity fill(ReportActivity activity, String description) {
        activity.findViewById(R.id.layout_reason2).performClick();
        ((EditText) activity.findViewById(R.id.edittext)).setText(description);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndNothingSent() throws Exception {
        signIn("10001");
        // Three spaces count as empty, so the description is trimmed before the check.
        ReportActivity activity = fill("   ");
        assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refusal happens before any request, so the server's reports list stays at zero.
        assertEquals(0, server.state().list("reports").size());
    }

    @Test
    public void aReportWithAGalleryPictureIsSentAndClosesTheScreen() throws Exception {
        signIn("10001");
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra("girlid", "20001")).setup().get();
        File picture = new File(activity.getCacheDir(), "picked.png");
        // A real file is copied into the cache directory so that Uri.fromFile points to something
        // readable when the result is handed back.
        Files.copy(Paths.get("stubs/standin/api/placeholder.png"), picture.toPath());
        // Tapping the picture opens a popup. Its gallery button starts a picker, whose result is
        // delivered as RESULT_OK carrying the file URI.
        activity.findViewById(R.id.pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_pic_gallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        fill(activity, "一直发广告");
        waitFor(activity::isFinishing);
        JsonObject report = server.state().list("reports").get(0).getAsJsonObject();
        assertEquals("20001", report.get("uid").getAsString());
        assertEquals(2, report.get("type").getAsInt());
        assertEquals("一直发广告", report.get("content").getAsString());
        // pic is true only because a picture was attached before the submit.
        assertTrue(report.get("pic").getAsBoolean());
    }

    @Test
    public void aRefusedReportKeepsTheScreenOpen() throws Exception {
        // No sign-in here, so the server refuses the report. The test waits for the failure toast
        // and the screen stays open.
        ReportActivity activity = fill("一直发广告");
        waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
