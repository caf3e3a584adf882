/*
 * Drives the mine tab of the home screen for account 10001: profile and VIP and stamp status
 * before and after purchases, the fans badge, a failed load with its retry, and offline behaviour.
 * Fresh data is shown by running the activity through pause, stop, restart, start and resume.
 * Views are always looked up inside MineFragment's own view, since other tabs use some of the same
 * ids.
 */
package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.billing.PayService;

public class MineFragmentTest extends AppTestBase {

    /** The home screen with the mine tab shown, as a tap on its tab shows it. */
    private ActivityController<MainActivity> openMineTab() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = (ViewGroup) home.get().findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The tab is chosen by its label text.
            if ("我的".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        return home;
    }

    /** The mine tab's own view (other tabs use some of the same ids). */
    private static View mine(Activity activity) {
        // Scans the fragments the activity currently holds and returns the view of the first
        // MineFragment.
        for (android.support.v4.app.Fragment tab : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            if (tab instanceof MineFragment) {
                return tab.getView();
            }
        }
        // Fails the test when the tab was never created.
        throw new AssertionError("no mine tab");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) mine(activity).findViewById(id)).getText().toString();
    }

    private void buy(Activity activity, int type, int item) throws Exception {
        AtomicBoolean paid = new AtomicBoolean();
        // Only onSuccess sets the flag; a failure leaves it false, so waitFor times out.
        new PurchaseHelper(activity).requestBuy(type, 0, item, 33, new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                paid.set(true);
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        });
        waitFor(paid::get);
    }

    @Test
    public void theUserCentreShowsVipAndStampsOncePaid() throws Exception {
        signIn("10001");
        MessageItemInfo spent = new MessageItemInfo();
        spent.setName("10001");
        spent.setHeader("20001");
        spent.setDesc("1");
        spent.setCount(3);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).recordMessage(spent);
        ActivityController<MainActivity> home = openMineTab();
        MainActivity activity = home.get();
        // Waits for the nickname and a non-empty stamp line together, since both arrive after
        // loading.
        waitFor(() -> "阿明".equals(text(activity, R.id.tv_nickname)) && text(activity, R.id.tv_stamp_status).length() > 0);
        assertEquals("开通VIP", text(activity, R.id.tv_vip_status));
        assertEquals("剩余0张", text(activity, R.id.tv_stamp_status));
        assertFalse(AccountManager.getInstance().isVip());

        PayService.setPays(true);
        // Each buy waits for its own onSuccess, so both purchases are complete before the restart.
        buy(activity, 1, 3);
        buy(activity, 2, 1);
        // The restart makes the tab show what the server now holds.
        home.pause().stop().restart().start().resume();

        // The VIP line is expected to show the server's expire_time text exactly.
        String expires = server.state().user("10001").get("expire_time").getAsString();
        waitFor(() -> expires.equals(text(activity, R.id.tv_vip_status)) && "剩余7张".equals(text(activity, R.id.tv_stamp_status)));
        assertTrue(AccountManager.getInstance().isVip());
    }

    @Test
    public void newFansShowOnTheFansBadgeUntilViewed() throws Exception {
        // The follow pair is set before sign-in, so the first load already sees one new fan.
        server.state().pair("follows", "20001", "10001").addProperty("since", 1);
        signIn("10001");
        MainActivity activity = openMineTab().get();
        ViewGroup fans = (ViewGroup) mine(activity).findViewById(R.id.rl_fans);
        // The badge is taken as the last child of rl_fans.
        TextView badge = (TextView) fans.getChildAt(fans.getChildCount() - 1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // Waits for the profile to load before tapping the fans entry.
        waitFor(() -> "阿明".equals(text(activity, R.id.tv_nickname)));
        mine(activity).findViewById(R.id.rl_mine_fans).performClick();
        // The badge is hidden at once after the tap, with no wait.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** The loading frame shows its error line (a text), not its spinner. */
    private static boolean errorShown(Activity activity) {
        ViewGroup frame = (ViewGroup) mine(activity).findViewById(R.id.loading_frame);
        // A visible TextView child counts as the error line; the frame itself must also be
        // visible.
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return frame.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    @Test
    public void aFailedLoadShowsTheErrorWhoseRetryLoads() throws Exception {
        signIn("10001");
        // Clears the server state so the session from the first sign-in is unknown and the tab's
        // load fails.
        server.reset(); // the server no longer knows this session
        MainActivity activity = openMineTab().get();
        waitFor(() -> errorShown(activity));

        // Signs in again so the retry can succeed; child 1 of loading_frame is then clicked as the
        // retry control.
        signIn("10001");
        ((ViewGroup) mine(activity).findViewById(R.id.loading_frame)).getChildAt(1).performClick();
        waitFor(() -> "阿明".equals(text(activity, R.id.tv_nickname)));
        // After a successful load the content view is visible again.
        assertEquals(View.VISIBLE, mine(activity).findViewById(R.id.scrollView_mine).getVisibility());
    }

    @Test
    public void offlineTheLastProfileShowsOrTheError() throws Exception {
        signIn("10001");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<MainActivity> home = openMineTab();
        MainActivity activity = home.get();
        // Offline with nothing loaded yet, the error shows at once without waiting and the content
        // stays hidden.
        assertTrue(errorShown(activity));
        assertEquals(View.GONE, mine(activity).findViewById(R.id.scrollView_mine).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        home.pause().stop().restart().start().resume();
        waitFor(() -> "阿明".equals(text(activity, R.id.tv_nickname)));

        // Offline again after a successful load, while the server's nickname changes so that only
        // a fetch could show it.
        shadowOf(network).setActiveNetworkInfo(null);
        server.state().user("10001").addProperty("nickname", "新名字");
        MainActivity later = openMineTab().get();
        // A new home screen shows the last loaded name, not the server's new one, and shows the
        // content rather than the error.
        assertEquals("阿明", text(later, R.id.tv_nickname));
        assertEquals(View.VISIBLE, mine(later).findViewById(R.id.scrollView_mine).getVisibility());
    }
}
