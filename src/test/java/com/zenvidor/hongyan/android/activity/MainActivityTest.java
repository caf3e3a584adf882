/*
 * Drives the home screen under Robolectric with user 10001 signed in, checking the bottom tab bar,
 * the title bar that belongs to each tab, and how notification extras open a chat. Child index i
 * of the tab bar, of home.tabs and of title_bars all refer to the same tab, so reordering any of
 * them breaks these assertions. Tab fragments are added only when a tab is first shown, which is
 * why the fragment count starts at one.
 */
package com.zenvidor.hongyan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.AppTestBase;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.VIPActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsItsTabsTheFirstOpen() throws Exception {
        // Signing in before the activity is built means MainActivity is created with an account
        // already stored.
        signIn("10001");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabBar = (ViewGroup) home.findViewById(R.id.main_tab_bar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            titles.add(((TextView) tabBar.getChildAt(i)).getText().toString());
        }
        // The titles are read from the bar's TextView children in order, so this checks both the
        // labels and their left-to-right order.
        assertEquals(Arrays.asList("附近", "秀色", "消息", "我的"), titles);
        assertTrue(tabBar.getChildAt(0).isSelected());
        assertTrue(home.tabs.get(0).isVisible());
        // A tab is added when it is first shown.
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());

        // Each tab shows its own title bar: the live tab's VIP icon, the mine tab's edit menu.
        ViewGroup titleBars = (ViewGroup) home.findViewById(R.id.title_bars);
        assertEquals(View.VISIBLE, titleBars.getChildAt(0).getVisibility());
        // Switching to tab 1 first, so that its title bar is the visible one when its VIP icon is
        // tapped.
        tabBar.getChildAt(1).performClick();
        titleBars.getChildAt(1).findViewById(R.id.ic_vip).performClick();
        // The tap on title bar 1's VIP icon must start VIPActivity directly.
        assertEquals(VIPActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tabBar.getChildAt(3).performClick();
        assertNotNull(titleBars.getChildAt(3).findViewById(R.id.menu_edit));
        assertNull(titleBars.getChildAt(0).findViewById(R.id.menu_edit));
        assertTrue(home.tabs.get(3).isVisible());
        // Tab 2 was never clicked, so its fragment was never added, which confirms tabs are added
        // lazily.
        assertFalse(home.tabs.get(2).isAdded());
        // Leaving tab 0 hides its title bar as GONE, not INVISIBLE, so it takes no space.
        assertEquals(View.GONE, titleBars.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, titleBars.getChildAt(3).getVisibility());
    }

    @Test
    public void opensTheChatThatANotificationNames() throws Exception {
        signIn("10001");
        // These four extras form the notification payload; setup() runs onCreate, and the chat is
        // started from there without any tap.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("isNotify", true).putExtra("targetId", "20001").putExtra("type", "private")
                .putExtra("title", "小雪")).setup().get();
        // The chat intent's data URI is built from the extras: type becomes the last path segment
        // after /conversation/, and targetId and title become query parameters.
        Uri chat = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("rong", chat.getScheme());
        assertEquals("/conversation/private", chat.getPath());
        assertEquals("20001", chat.getQueryParameter("targetId"));
        assertEquals("小雪", chat.getQueryParameter("title"));
    }
}
