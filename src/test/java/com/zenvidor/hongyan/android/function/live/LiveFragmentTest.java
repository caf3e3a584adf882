/*
 * Checks the live tab on the home screen. Rows are ordered with lives on air first, and a row
 * opens its room. Lives in view are polled, so one that ends drops below those still on air. An
 * empty result shows the empty view, and its button or a re-tap of the tab reloads. openTab fills
 * the three shared fields, and every other helper relies on it having run.
 */
package com.zenvidor.hongyan.android.function.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.live.activity.LivePlayActivity;
import com.zenvidor.hongyan.android.function.live.adapter.LiveAdapter;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * User 10001 opens the home screen, whose live tab lists the seeded lives: 2 and 1 on air, 3 a
 * replay.
 */
public class LiveFragmentTest extends AppTestBase {

    /**
     * Set by openTab and read by adapter and bind, so a test must call openTab before using them.
     */
    private MainActivity home;
    private LiveFragment tab;
    private RecyclerView list;

    /**
     * The fragment is found by scanning the fragment manager after the tab tap. Its view must
     * exist before the list can be read.
     */
    private void openTab() throws Exception {
        signIn("10001");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(home.getString(R.string.tab_xiuse));
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveFragment) {
                tab = (LiveFragment) fragment;
            }
        }
        list = (RecyclerView) tab.getView().findViewById(R.id.recylerView);
    }

    /**
     * Matches tab children by their visible label and clicks each one whose text equals it.
     */
    private void tapTab(String label) {
        ViewGroup tabBar = (ViewGroup) home.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            if (((TextView) tabBar.getChildAt(i)).getText().toString().equals(label)) {
                tabBar.getChildAt(i).performClick();
            }
        }
    }

    private LiveAdapter adapter() {
        return (LiveAdapter) list.getAdapter();
    }

    /**
     * Creates and binds a fresh holder of view type 0 directly on the adapter, so rows can be
     * inspected without laying out the list.
     */
    private View bind(int position) {
        RecyclerView.ViewHolder holder = adapter().createViewHolder(list, 0);
        adapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLivesOnAirFirstAndARowOpensItsRoom() throws Exception {
        openTab();
        waitFor(() -> adapter().getItemCount() == 3);
        // The live with id 2 is on air and sorts first, then live 1, then the replay.
        assertEquals("晚上八点见", text(bind(0), R.id.live_topic));
        assertEquals("直播中", text(bind(1), R.id.live_state));
        assertEquals("精彩回放", text(bind(2), R.id.live_state));

        bind(0).performClick();
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2, ((LiveBean) room.getSerializableExtra("livebean")).getId());
    }

    @Test
    public void theLivesOnScreenArePolledAndOneThatEndedMovesBelowThoseOnAir() throws Exception {
        openTab();
        waitFor(() -> adapter().getItemCount() == 3);
        // Measuring and laying out gives the list real on-screen rows, which the polling works
        // from.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The tab is left and reselected before the scroll, so the check covers polling after a
        // return to the tab.
        tapTab(home.getString(R.string.tab_near_girl));
        tapTab(home.getString(R.string.tab_xiuse));
        // a scroll that ends leaves the polling on
        list.smoothScrollBy(0, 10);
        // One second lets the smooth scroll finish before the server data changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.state().find("lives", "id", "2").addProperty("end", 1);
        // Ten seconds of main-looper time let a poll run and see live 2 ended, which moves live 1
        // to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> adapter().getItem(0).getId() == 1);
        assertEquals(2, adapter().getItem(1).getId());
        assertFalse(adapter().getItem(1).isLive());
    }

    @Test
    public void withNoLivesTheEmptyViewShowsAndItsButtonReloadsTheList() throws Exception {
        // The seeded lives are kept so they can be restored for the reload.
        JsonArray lives = server.state().data.getAsJsonArray("lives");
        server.state().data.add("lives", new JsonArray());
        openTab();
        // The empty text only appears once the empty result has come back.
        waitFor(() -> tab.getView().findViewById(R.id.live_empty_text) != null);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.live_empty_text).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loading_frame).getVisibility());

        server.state().data.add("lives", lives);
        tab.getView().findViewById(R.id.tv_look).performClick();
        // The pull header's scroll ends only once the clock moves.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        waitFor(() -> adapter().getItemCount() == 3);
        // The empty text's parent is the view whose visibility toggles, so it is held and checked
        // across reloads.
        View emptyView = (View) tab.getView().findViewById(R.id.live_empty_text).getParent();
        assertEquals(View.GONE, emptyView.getVisibility());

        // a re-tap of the tab reloads: empty again, the empty view shows again
        server.state().data.add("lives", new JsonArray());
        // Re-tapping the already selected tab triggers a reload, which now returns no lives.
        tapTab(home.getString(R.string.tab_xiuse));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        waitFor(() -> adapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}
