/*
 * onCreate builds every tab in one pass. Each tab gets a hidden title bar in the title_bars frame
 * and a text item in the tab bar, and all three share the tab's index. showTab is the only switch
 * between tabs: it hides the old tab, adds or shows the new one, and moves the selection, the
 * title bar and the shown and hidden callbacks together. currentTab starts at -1 and onPostCreate
 * shows tab 0. Event bus handlers either reroute to the live tab or pass the network state to
 * every tab. Both the launch intent and any new intent go through openNotifiedChat.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.common.SayHelloKeys;
import com.zenvidor.hongyan.android.common.request.NewAddedFansNumRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.live.LiveFragment;
import com.zenvidor.hongyan.android.function.live.bean.ShowLiveListEvent;
import com.zenvidor.hongyan.android.function.message.MessageFragment;
import com.zenvidor.hongyan.android.function.mine.MineFragment;
import com.zenvidor.hongyan.android.function.mine.message.MineMessageEvent;
import com.zenvidor.hongyan.android.function.recommend.girl.NearGirlFragment;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloBeautyBean;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloBeautyListRequest;
import com.zenvidor.hongyan.android.function.sayhello.SayHelloDialog;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imlib.model.Conversation;

/**
 * The home screen of a main account: its tabs, each with its own title bar laid over its top and each
 * added when first shown, a tab bar along the bottom (tapping the shown tab again refreshes it).
 * A launch from a notification (extras targetId, type, title, isNotify) opens that chat; a main
 * account that has not said hello yet is offered the say-hello dialog; the number of new fans is
 * fetched for the mine tab's badge.
 */
public class MainActivity extends IActivity {

    /**
     * Holds the tabs in tab bar order. showTab uses a single index for this list, for tabBar's
     * children and for each item's click listener, so the three must stay in step.
     */
    protected final List<BaseFragment> tabs = new ArrayList<>();
    private FrameLayout titleBars;
    private LinearLayout tabBar;
    /**
     * A value of -1 means no tab has been shown yet. onPostCreate relies on it to show the first
     * tab only once, and no valid index ever equals it.
     */
    private int currentTab = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The tabs this home screen offers, in the tab bar's order. The nearby tab slides its title
     * bar away as its list scrolls.
     */
    protected void addTabs() {
        NearGirlFragment nearby = new NearGirlFragment();
        addTab(nearby, R.string.tab_near_girl);
        // This must come after addTab, because addTab is what creates nearby.titleBar; called
        // before it, the title bar would still be null.
        nearby.setTitleView(nearby.titleBar);
        // The live tab's label is chosen once, from the account type at the moment the tabs are
        // built.
        addTab(new LiveFragment(), AccountManager.getInstance().isMainAccount() ? R.string.tab_xiuse : R.string.tab_live);
        addTab(new MessageFragment(), R.string.title_message);
        addTab(new MineFragment(), R.string.title_mine);
    }

    /**
     * Gives the tab its title bar, which shows while the tab shows, and its item in the tab bar.
     * The item's label is the home screen's own: a tab reads its title only once it is added.
     */
    private void addTab(BaseFragment tab, int label) {
        tab.titleBar = new SimpleActionBar(this, null);
        // Each tab's title bar starts hidden, and only showTab makes one visible.
        tab.titleBar.setVisibility(View.GONE);
        titleBars.addView(tab.titleBar);
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
        item.setText(label);
        // The index is read before the tab is appended, so it equals the item's position. For
        // example, the fourth addTab reads size 3 and its item shows tab 3.
        final int index = tabs.size();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        });
        tabBar.addView(item);
        tabs.add(tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleBars = (FrameLayout) findViewById(R.id.title_bars);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        addTabs();
        // The notification chat is opened from the launch intent here, and from later intents in
        // onNewIntent.
        openNotifiedChat(getIntent());
        offerSayHello();
        loadNewFans();
    }

    /**
     * The number of new fans, kept where the mine tab reads it for its badge.
     */
    private void loadNewFans() {
        // A signed-out session skips the request. On failure nothing is written, so the last
        // stored count stays.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        new NewAddedFansNumRequest(new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer num) {
                // The count is stored under new_fans_num in the default preferences before the
                // event is posted, so whoever handles MineMessageEvent reads the new value.
                sfApplication.getPrefs().edit().putInt("new_fans_num", num).apply();
                sfApplication.postEvent(new MineMessageEvent());
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        }).get();
    }

    /**
     * A main account that has not said hello yet is offered the beauties to greet (the say-hello
     * dialog sets the flag once it has greeted them).
     */
    private void offerSayHello() {
        // Returns when signed out, or when the flag under SayHelloKeys.sayHelloKey() in
        // preference_sayhello is set. A missing flag reads as false, so the offer is made.
        if (!AccountManager.getInstance().isLogin()
                || SharedPrefs.open(this, "preference_sayhello", Context.MODE_PRIVATE).getBoolean(SayHelloKeys.sayHelloKey(), false)) {
            return;
        }
        new SayHelloBeautyListRequest(new BaseJsonRequest.SimpleCallback<List<SayHelloBeautyBean>>() {
            @Override
            public void onSuccess(List<SayHelloBeautyBean> beauties) {
                // A null or empty list shows nothing, and the isFinishing check keeps a late
                // answer from opening a dialog on a screen that is closing.
                if (beauties != null && !beauties.isEmpty() && !isFinishing()) {
                    SayHelloDialog dialog = new SayHelloDialog(MainActivity.this);
                    dialog.setBeauties(beauties);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(RequestError requestError) {
            }
        }).post();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first tab is shown once the screen has started, so that it makes its view at once.
        if (currentTab < 0 && !tabs.isEmpty()) {
            showTab(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent is not replaced here, so it still returns the intent that launched the screen.
        super.onNewIntent(intent);
        openNotifiedChat(intent);
    }

    protected void showTab(int index) {
        // Tapping the tab that is already shown only refreshes it and runs no transaction.
        if (index == currentTab) {
            tabs.get(index).refresh();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Skipped on the first show, while currentTab is still -1.
        if (currentTab >= 0) {
            transaction.hide(tabs.get(currentTab));
            // onHidden runs before the transaction commits, so the old tab is still on screen when
            // it hears this.
            tabs.get(currentTab).onHidden();
            tabBar.getChildAt(currentTab).setSelected(false);
            tabs.get(currentTab).titleBar.setVisibility(View.GONE);
        }
        currentTab = index;
        // A tab is added when it is first shown, so that it is never hidden before it has a view.
        if (tabs.get(index).isAdded()) {
            transaction.show(tabs.get(index));
        } else {
            transaction.add(R.id.main_content, tabs.get(index));
        }
        // commitNow applies the change at once instead of posting it, so the new tab is attached
        // before its title is set and before onVisible runs. For example, with tab 0 shown,
        // tapping item 2 hides tab 0 and its title bar, sets currentTab to 2, adds tab 2 on first
        // use, commits, selects item 2 and shows its title bar.
        transaction.commitNow();
        tabBar.getChildAt(index).setSelected(true);
        tabs.get(index).titleBar.setTitle(tabs.get(index).getTitle());
        tabs.get(index).titleBar.setVisibility(View.VISIBLE);
        tabs.get(index).onVisible();
    }

    /**
     * The live tab's empty view asks for the live list: the live tab shows and reloads it.
     */
    public void onEventMainThread(ShowLiveListEvent event) {
        // When the live tab is not the current one, showTab switches to it without refreshing, so
        // refresh is called explicitly afterwards. When it is already current, it is refreshed
        // once.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) instanceof LiveFragment) {
                if (i != currentTab) {
                    showTab(i);
                }
                tabs.get(i).refresh();
            }
        }
    }

    public void onEventMainThread(ConnectChangeReceiver.NetworkState state) {
        for (BaseFragment tab : tabs) {
            // Every tab hears the new state, including hidden tabs and tabs not yet added.
            tab.onNetworkStateChanged(state.isConnected());
        }
    }

    private void openNotifiedChat(Intent intent) {
        // Acts only when isNotify is true and targetId is present. The type extra is upper-cased
        // with Locale.US so that, for example, "private" becomes PRIVATE on any device locale,
        // because valueOf accepts only the exact constant name.
        if (intent != null && intent.getBooleanExtra("isNotify", false) && intent.getStringExtra("targetId") != null) {
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                    intent.getStringExtra("type").toUpperCase(Locale.US));
            // ImHelper opens the system messages screen for SYSTEM and the IM kit's conversation
            // screen for any other type.
            sfApplication.getImHelper().startConversation(this, type, intent.getStringExtra("targetId"),
                    intent.getStringExtra("title"));
        }
    }
}
