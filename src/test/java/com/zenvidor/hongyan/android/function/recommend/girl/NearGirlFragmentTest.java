/*
 * Opens the home screen as user 10001, finds the nearby tab's fragment and its RecyclerView, and
 * checks four behaviours. It checks the list rows, the title bar that scrolls away with the list,
 * a reload when the first bottom tab is tapped again, and the say-hello button marking rows.
 * openTab must run first in every test, because it sets the tab and list fields that the other
 * helpers read. Rows are bound by hand through the adapter instead of read from laid-out children,
 * so any position can be inspected whether it is on screen or not.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.adapter.LinearGirlAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * User 10001 (a man) opens the home screen, whose nearby tab lists the seeded beauties.
 */
public class NearGirlFragmentTest extends AppTestBase {

    /**
     * Set by openTab and null until then; each test gets a fresh instance, so nothing carries over
     * between tests.
     */
    private NearGirlFragment tab;
    private RecyclerView list;

    private void openTab() throws Exception {
        signIn("10001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keeps the last NearGirlFragment found among the manager's fragments; if there is none,
        // tab stays null and the findViewById below throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearGirlFragment) {
                tab = (NearGirlFragment) fragment;
            }
        }
        list = (RecyclerView) tab.getView().findViewById(R.id.recylerView);
        // Three beauties and the state row.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    /**
     * Creates a fresh holder of the view type at that position and binds it, leaving the
     * RecyclerView's own children untouched; for the state row the item view is itself a TextView.
     */
    private View bind(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void listsTheBeautiesOneToARowAndARowOpensHerProfile() throws Exception {
        openTab();
        assertTrue(list.getAdapter() instanceof LinearGirlAdapter);
        // Position 3 is the state row that follows the three beauties, and it shows the
        // end-of-list text.
        assertEquals("没有更多了", ((TextView) bind(3)).getText().toString());

        // Position 1 holds user 20002, as the girl_detail_id extra of the started intent confirms.
        View row = bind(1);
        assertEquals("婉儿", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        row.performClick();
        Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(GirlDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("girl_detail_id"));
    }

    @Test
    public void theListStartsUnderItsTitleBarWhichScrollsAwayAndComesBackReloadedOnAReTap() throws Exception {
        openTab();
        View home = tab.getActivity().getWindow().getDecorView();
        // Measures and lays out the whole window at 480x400 so the on-screen positions compared
        // below are fixed.
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 400);
        View bar = ((ViewGroup) tab.getActivity().findViewById(R.id.title_bars)).getChildAt(0);
        int[] barAt = new int[2];
        int[] rowAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getChildAt(0).getLocationInWindow(rowAt);
        // The first row's top must equal the bar's bottom; for example, a bar at y 0 with height
        // 48 puts the row at y 48.
        assertEquals(barAt[1] + bar.getHeight(), rowAt[1]);

        // Scrolling the list by 30 px moves the bar up by the same amount, giving a translation of
        // -30.
        list.scrollBy(0, 30);
        assertEquals(-30, bar.getTranslationY(), 0);

        // Renames 20002 on the server before the re-tap, so only a real reload can change row 1.
        server.state().user("20002").addProperty("nickname", "婉婉");
        ((ViewGroup) tab.getActivity().findViewById(R.id.main_tab_bar)).getChildAt(0).performClick();
        // The re-tap brings the bar back at once, before any reload answer has arrived.
        assertEquals(0, bar.getTranslationY(), 0);
        // The pull header's scroll ends only once the clock moves.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Row 1 shows the new nickname only once the reloaded data has replaced the old rows.
        waitFor(() -> "婉婉".equals(((TextView) bind(1).findViewById(R.id.tv_nickname)).getText().toString()));
    }

    @Test
    public void sayHelloGreetsTheBeautiesInViewAndMarksTheirRows() throws Exception {
        openTab();
        // Lays the list out at 480x800 so that its rows count as in view when say-hello runs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        tab.getView().findViewById(R.id.say_hello_layout).performClick();

        GreetHelper greetHelper = GreetHelper.getInstance(tab.getActivity());
        // Both 20001 and 20003 must end up greeted locally, and 20002 must have a greet record on
        // the server, so all three seeded beauties are covered.
        waitFor(() -> greetHelper.isGreeted("20001") && greetHelper.isGreeted("20003"));
        assertEquals(1, server.state().pair("greets", "10001", "20002").get("greeted").getAsInt());
        // Row 0, bound afresh, shows its greeted mark once the helper knows of the greet.
        assertEquals(View.VISIBLE, bind(0).findViewById(R.id.tv_greeted).getVisibility());
    }
}
