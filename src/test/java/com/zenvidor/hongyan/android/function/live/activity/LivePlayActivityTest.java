/*
 * Watches live 1 under Robolectric against the test server and a local IM hub. open builds the
 * room by id and waits for the host header, and play hands the video view a surface and advances
 * time. waitForEntry polls the chat room for the viewer's entry message, and lines renders the
 * comment list as name and text. The tests cover chat, muting, following, media keys, network
 * switches, blacklisting, the live ending, its replay, and gifts with the contribution list. The
 * ordering matters: sign-in and IM connection come first, the room is opened, and playback and
 * chat-room entry happen before anything that depends on them.
 */
package com.zenvidor.hongyan.android.function.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.gift.SendGiftActivity;
import com.zenvidor.hongyan.android.function.live.LiveOverFragment;
import com.zenvidor.hongyan.android.function.live.LivePlayFragment;
import com.zenvidor.hongyan.android.function.live.adapter.CommentAdapter;
import com.zenvidor.hongyan.android.function.live.adapter.EnterUserAdapter;
import com.zenvidor.hongyan.android.function.live.dialog.VideoTextureView;
import com.zenvidor.hongyan.android.function.live.message.EntryMessage;
import com.zenvidor.hongyan.android.function.live.message.LiveShutupMessage;
import com.zenvidor.hongyan.android.view.LineGridView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.ImHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import standin.billing.PayService;

/**
 * The seeded live 1: 小雪 (20001) on air, 25 watching besides those in its chat room. The player
 * stand-in plays once the display hands it a surface.
 */
public class LivePlayActivityTest extends AppTestBase {

    /**
     * Both fields are set by open and read by the helpers, so every test calls open first.
     */
    private LivePlayActivity activity;
    private LivePlayFragment room;

    /**
     * The IM token is issued by the hub for the same user that signed in, so chat-room traffic is
     * attributed to 10001.
     */
    private void signInAndConnect() throws Exception {
        signIn("10001");
        RongIMClient.connect(ImHub.issueToken("10001"), null);
    }

    /** Opens the room by its id (as startWithId does) and waits for its host. */
    private void open(String liveId) throws Exception {
        activity = Robolectric.buildActivity(LivePlayActivity.class, new Intent().putExtra("live_id", liveId)).setup().get();
        room = (LivePlayFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_play");
        // The bangdan label fills once the host's data has loaded, which is the signal that the
        // room is ready.
        waitFor(() -> text(R.id.bangdan).length() > 0);
    }

    /** The display gives the video its surface: the stream prepares and the cover fades out. */
    private void play() throws Exception {
        ((VideoTextureView) activity.findViewById(R.id.video_view)).onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // One second of main-looper time lets the stream prepare and the cover finish fading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Succeeds as soon as any EntryMessage appears in chat room 1, which is the viewer's own entry
     * after joining.
     */
    private void waitForEntry() throws Exception {
        waitFor(() -> {
            for (Message message : ImHub.messages(Conversation.ConversationType.CHATROOM, "1")) {
                if (message.getContent() instanceof EntryMessage) {
                    return true;
                }
            }
            return false;
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins each comment as name, a full-width colon, and text, matching the strings the tests
     * look for.
     */
    private List<String> lines() {
        CommentAdapter adapter = (CommentAdapter) ((RecyclerView) activity.findViewById(R.id.comment_rcv)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            lines.add(adapter.getItem(i).getName() + "：" + adapter.getItem(i).getText());
        }
        return lines;
    }

    /**
     * Returns null until an end fragment exists and has a view, so waitFor keeps polling during
     * the transition.
     */
    private String overTitle() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveOverFragment && fragment.getView() != null) {
                return ((TextView) fragment.getView().findViewById(R.id.over_title)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void playsTheLiveJoinsItsChatAndShowsAndSendsTexts() throws Exception {
        AtomicBoolean audienceLoaded = new AtomicBoolean();
        // The flag flips once the first finished request whose URL contains live_audience is seen.
        // compareAndSet from false keeps it true afterwards.
        sfApplication.getRequestQueue().addRequestFinishedListener(
                request -> audienceLoaded.compareAndSet(false, request.getUrl().contains("live_audience")));
        signInAndConnect();
        open("1");
        assertTrue(room.isLoadingShown());
        play();
        assertFalse(room.isLoadingShown());
        waitForEntry();
        waitFor(audienceLoaded::get);
        // The seeded 25 watching plus this viewer in the chat room gives 26.
        assertEquals("26", text(R.id.watch_count));
        EnterUserAdapter audience = (EnterUserAdapter) ((RecyclerView) activity.findViewById(R.id.recylerView)).getAdapter();
        // Only the signed-in viewer is in the audience list.
        assertEquals(1, audience.getItemCount());
        assertEquals(10001, audience.getItem(0).getUid());

        // A text delivered into the chat room by another user must show up as a comment line.
        ImHub.deliver(Conversation.ConversationType.CHATROOM, "1", "10002", TextMessage.obtain("晚上好"));
        waitFor(() -> lines().contains("10002：晚上好"));

        // An empty input is refused with a toast and no send.
        activity.findViewById(R.id.send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_input)).setText("大家好");
        activity.findViewById(R.id.send).performClick();
        System.gc(); // before the send is answered: the own text still shows
        waitFor(() -> lines().contains("阿明：大家好"));
    }

    @Test
    public void aMutedViewerCannotSendAndGetsTheMuteDialog() throws Exception {
        JsonObject mute = new JsonObject();
        mute.addProperty("uid", "10001");
        mute.addProperty("until", 1);
        // The shutups entry for 10001 is in place before sign-in, so the room knows of the mute
        // from the start.
        server.state().list("shutups").add(mute);
        signInAndConnect();
        open("1");
        play();
        waitForEntry();
        ((EditText) activity.findViewById(R.id.edit_input)).setText("大家好");
        activity.findViewById(R.id.send).performClick();
        // The send is refused locally with the toast, and the text never reaches the comment list.
        assertEquals("你已被永久禁言", ShadowToast.getTextOfLatestToast());

        ImHub.deliver(Conversation.ConversationType.CHATROOM, "1", "20001",
                new LiveShutupMessage("{\"u_id\":10001}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        // With the mute active, tapping the input shows the mute dialog instead of opening the
        // editor.
        activity.findViewById(R.id.input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你已被禁言", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(lines().contains("阿明：大家好"));
    }

    @Test
    public void followingTheHostAsksForASignInFirstThenFollowsAndTellsTheRoom() throws Exception {
        // No sign-in here, so following starts the login screen for a result.
        open("1");
        activity.findViewById(R.id.tv_attention).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        signIn("10001");
        activity.findViewById(R.id.tv_attention).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_attention).getVisibility() == View.GONE);
        // Once signed in, the follow is stored as a pair on the server and the follow button
        // hides.
        assertTrue(server.state().pair("follows", "10001", "20001").has("since"));
        // The follow is also announced as a comment line in the room.
        assertTrue(lines().contains("阿明：关注了小雪"));
    }

    @Test
    public void aFollowFromTheProfileCardThatFailsIsTakenBackAndNotAnnouncedAgain() throws Exception {
        signIn("10001");
        open("1");
        // the session ends on the server: the follow will fail
        storeAccount("{\"uid\":\"10001\",\"role\":0,\"nickname\":\"阿明\",\"level\":\"1\",\"token\":\"expired\"}");
        // The follow comes from the host's profile card, opened by tapping the avatar.
        activity.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_attend).performClick();
        // The button hides immediately, before the server answers.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_attention).getVisibility());
        waitFor(() -> "nologin".equals(ShadowToast.getTextOfLatestToast()));
        // When the server rejects the expired session, the button comes back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_attention).getVisibility());
        // Exactly one announcement line must remain, so the failure does not add a second one.
        assertEquals(1, java.util.Collections.frequency(lines(), "阿明：关注了小雪"));
    }

    @Test
    public void theVideoTakesTheMediaKeysBeforeItPlaysAndTellsANetworkSwitch() throws Exception {
        open("1");
        VideoTextureView video = (VideoTextureView) activity.findViewById(R.id.video_view);
        // The video view consumes the play/pause key even before any playback has started.
        assertTrue(video.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        // The network-change event is posted on the application bus, and the room answers it with
        // the mobile-data toast.
        sfApplication.postEvent(new ConnectChangeReceiver.NetworkState(1, 2));
        assertEquals("已切换到移动网络，请注意流量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aViewerTheHostBlacklistedCannotWatch() throws Exception {
        // A blacklist pair from the host to the viewer is seeded before the room opens.
        server.state().pair("blacklist", "20001", "10001").addProperty("since", 1L);
        signIn("10001");
        open("1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你已被主播拉黑，无法观看直播", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The blacklisted viewer gets a dialog and no video, and confirming the dialog finishes
        // the activity.
        assertEquals(View.GONE, activity.findViewById(R.id.video_view).getVisibility());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whenTheHostEndsTheLiveItsViewersReachTheEndScreen() throws Exception {
        signIn("10001");
        open("1");
        play();
        // The live is ended on the server after playback starts, and one second of idling lets the
        // room's state check notice.
        server.state().find("lives", "id", "1").addProperty("end", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "直播已结束".equals(overTitle()));
    }

    @Test
    public void aLiveThatEndedShowsTheEndScreenAndItsReplayPlaysToTheEnd() throws Exception {
        JsonObject live = server.state().find("lives", "id", "1");
        // The live's stream URL is replaced before the room opens.
        live.addProperty("rtmp_url", "rtmp://stream.standin/");
        signIn("10001");
        open("1");
        // the host stops while the viewer comes in: her stream fails, and the state check says so
        live.addProperty("end", 1);
        play();
        waitFor(() -> "直播已结束".equals(overTitle()));

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveOverFragment) {
                // Every end fragment's replay button is clicked, which switches the room to replay
                // mode.
                fragment.getView().findViewById(R.id.replay).performClick();
            }
        }
        assertEquals("精彩回放", text(R.id.live_type));
        // Sixty-one seconds of main-looper time play the replay through to its end screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> "回放已结束".equals(overTitle()));
    }

    @Test
    public void aGiftRaisesTheCharmShowsInTheChatAndItsGiverLeadsTheContributions() throws Exception {
        signInAndConnect();
        PayService.setPays(true);
        // A successful coin purchase brings the balance to 330 before the room opens.
        new PurchaseHelper(Robolectric.buildActivity(Activity.class).setup().get()).requestBuy(0, 0, 1, 0, null);
        waitFor(() -> server.state().user("10001").get("gold").getAsInt() == 330);
        open("1");
        play();
        waitForEntry();

        // the panel as the room's gift button opens it (the button shows to VIPs)
        SendGiftActivity.start(activity, "20001", 0, 1, true);
        SendGiftActivity panel = Robolectric.buildActivity(SendGiftActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) panel.findViewById(R.id.viewpager);
        // The gift pages and balance load separately, so both are awaited before picking.
        waitFor(() -> pager.getChildCount() > 0 && ((TextView) panel.findViewById(R.id.tv_user_account_balance)).length() > 0);
        LineGridView grid = (LineGridView) pager.getChildAt(0);
        // Index 1 is a 50-coin gift, so the host's charm header should read 50.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // the chocolate, 50 coins
        panel.findViewById(R.id.btn_send_gift_give).performClick();
        waitFor(() -> text(R.id.bangdan).equals("魅力值 50"));
        // The gift is also echoed as a comment line in the room.
        assertTrue(lines().contains("阿明：送了一个巧克力"));

        activity.findViewById(R.id.contribution_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The contribution list loads after the popup opens, and it must hold exactly one giver.
        waitFor(() -> ((android.view.ViewGroup) popup.getContentView().findViewById(R.id.contribution_list)).getChildCount() == 1);
        assertEquals("阿明", ((TextView) popup.getContentView().findViewById(R.id.name)).getText().toString());
        // The giver's total is the 50 coins just spent.
        assertEquals("50红颜币", ((TextView) popup.getContentView().findViewById(R.id.gold)).getText().toString());
    }
}
