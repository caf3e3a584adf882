/*
 * Opens a beauty's profile screen by id and checks behaviour against the shared test server. The
 * checks cover the displayed facts, follow and unfollow with the attention counter, the album's
 * lock for non-VIPs and its size after purchase events, and the intimacy list. They also cover
 * contact and chat rows, greeting, and the secret-video dialog shown to a VIP. Every test signs in
 * first and goes through open, which blocks until the profile has loaded.
 */
package com.zenvidor.hongyan.android.function.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.BuyPlaceholder;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.function.detail.view.UnlockPicDialog;
import com.zenvidor.hongyan.android.function.honey.HoneyListActivity;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.billing.PayService;

/**
 * User 10001 (no VIP) opens a beauty's profile as GirlDetailActivity.start does.
 */
public class GirlDetailActivityTest extends AppTestBase {

    /**
     * Builds the activity with the girl_detail_id extra and returns only once tv_id shows that id,
     * meaning the profile request has answered. Every assertion after it relies on that loaded
     * state.
     */
    private GirlDetailActivity open(String girlId) throws Exception {
        GirlDetailActivity activity = Robolectric.buildActivity(GirlDetailActivity.class,
                new Intent().putExtra("girl_detail_id", girlId)).setup().get();
        waitFor(() -> text(activity, R.id.tv_id).equals(girlId));
        return activity;
    }

    private static String text(GirlDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsHerFactsAndFollowingKeepsACountInTenThousands() throws Exception {
        signIn("10001");
        GirlDetailActivity activity = open("20001");
        assertEquals("喜欢旅行和音乐", text(activity, R.id.tv_signature));
        assertEquals("天秤座", text(activity, R.id.tv_constellation));
        // The count is shown in ten-thousands rounded down. The seeded 123456 gives 12.3, which is
        // shown as 12.
        assertEquals("12万人关注", text(activity, R.id.tv_attention_num));

        activity.findViewById(R.id.ll_attention).performClick();
        waitFor(() -> text(activity, R.id.tv_attention).equals("已关注"));
        // After the follow the server holds 123457, and 123457 / 10000 still rounds down to 12, so
        // the label must not change.
        assertEquals("12万人关注", text(activity, R.id.tv_attention_num));
        assertEquals(123457, server.state().user("20001").get("attention_num").getAsInt());

        // Unfollow is triggered on rl_attention, a different view from the ll_attention row used
        // to follow.
        activity.findViewById(R.id.rl_attention).performClick();
        waitFor(() -> text(activity, R.id.tv_attention).equals("关注她"));
        // Unfollowing brings the server counter back down by exactly one.
        assertEquals(123456, server.state().user("20001").get("attention_num").getAsInt());
    }

    @Test
    public void albumLocksItemsPastTheSecondAndSurvivesPurchases() throws Exception {
        signIn("10001");
        GirlDetailActivity activity = open("20001");
        GridView album = (GridView) activity.findViewById(R.id.gv_album);
        // The album loads after the profile, so its size of 3 is awaited separately.
        waitFor(() -> album.getAdapter().getCount() == 3);

        // For a user without VIP, position 2 (the third item) is locked and opens the unlock
        // dialog, while position 0 opens the full-screen viewer.
        album.getAdapter().getView(2, null, album).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnlockPicDialog);
        album.getAdapter().getView(0, null, album).performClick();
        assertEquals(FullscreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Each VIP purchase posts BuyPlaceholder: the album expands, then collapses to at most 24.
        sfApplication.post(new BuyPlaceholder());
        // Two events in a row must leave the three-item album at 3, so expanding and collapsing
        // round-trips for an album below the cap.
        sfApplication.post(new BuyPlaceholder());
        assertEquals(3, album.getAdapter().getCount());
    }

    @Test
    public void intimacyTopOpensTheListAndAnEmptyListShowsNoOne() throws Exception {
        signIn("10001");
        GirlDetailActivity activity = open("20001");
        // The intimacy count arrives asynchronously and is shown with the 人 suffix.
        waitFor(() -> text(activity, R.id.tv_detail_relation_user_count).equals("1人"));

        activity.findViewById(R.id.rl_detail_relation_list).performClick();
        // The click's started intent is replayed into a real HoneyListActivity, so the list screen
        // gets the extras the profile passed it.
        HoneyListActivity list = Robolectric.buildActivity(HoneyListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView users = (ListView) list.findViewById(R.id.lv_honey);
        waitFor(() -> users.getAdapter() != null);
        // The first row is expected to begin with the seeded top user's nickname.
        assertTrue(users.getAdapter().getItem(0).toString().startsWith("大伟"));

        // Profile 20002 has no one on its intimacy list, so it shows 0人.
        GirlDetailActivity nobody = open("20002");
        waitFor(() -> text(nobody, R.id.tv_detail_relation_user_count).equals("0人"));
    }

    @Test
    public void contactsAreForVipsAndChatOpensTheConversation() throws Exception {
        signIn("10001");
        GirlDetailActivity activity = open("20001");

        // The user is not a VIP, so the contact row shows a dialog whose positive button leads to
        // the purchase screen.
        activity.findViewById(R.id.ll_qq_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());

        activity.findViewById(R.id.ll_im_talk).performClick();
        // The chat intent carries the conversation as URI data, with the profile's id in its
        // targetId query parameter.
        assertEquals("20001", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("targetId"));

        activity.findViewById(R.id.ll_greeting).performClick();
        // The greeting label flips at once, before the server answers. The server-side record is
        // polled afterwards.
        assertEquals("已打招呼", text(activity, R.id.tv_greeting));
        waitFor(() -> server.state().pair("greets", "10001", "20001").has("greeted"));
    }

    @Test
    public void aVipIsToldABeautyWithoutAVideoKeepsItSecret() throws Exception {
        signIn("10001");
        GirlDetailActivity activity = open("20003");
        // Profile 20003 has no video, so no video tag is shown, even before any purchase.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_video_tag).getVisibility());
        PayService.setPays(true);
        // A successful purchase goes through PurchaseHelper. Both waits below are needed because
        // the server flag and the local account state update separately.
        new PurchaseHelper(activity).requestBuy(1, 1, 1, 32, null);
        waitFor(() -> server.state().user("10001").get("svip").getAsInt() == 1);
        waitFor(() -> AccountManager.getInstance().isVip());

        activity.findViewById(R.id.ll_auth_video).performClick();
        // Even as a VIP, the video row shows the secret dialog when the profile has no video.
        assertEquals("她设置了保密", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        // A profile that comes with no video at all is told the same.
        server.state().user("20002").add("video", JsonNull.INSTANCE);
        GirlDetailActivity none = open("20002");
        none.findViewById(R.id.ll_auth_video).performClick();
        assertEquals("她设置了保密", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.tv_video_tag).getVisibility());
    }
}
