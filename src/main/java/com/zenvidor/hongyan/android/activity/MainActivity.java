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
 * The home screen of a main account: its tabs, each under its own title bar, a tab bar along the bottom
 * (tapping the shown tab again refreshes it).
 * A launch from a notification (extras targetId, type, title, isNotify) opens that chat; a main
 * account that has not said hello yet is offered the say-hello dialog; the number of new fans is
 * fetched for the mine tab's badge.
 */
public class MainActivity extends IActivity {

    protected final List<BaseFragment> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    private int currentTab = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The tabs this home screen offers, in the tab bar's order.
     */
    protected void addTabs() {
        tabs.add(new NearGirlFragment());
        tabs.add(new LiveFragment());
        tabs.add(new MessageFragment());
        tabs.add(new MineFragment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FrameLayout titleBars = (FrameLayout) findViewById(R.id.title_bars);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        addTabs();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab has its own title bar, which shows while the tab shows.
            SimpleActionBar titleBar = new SimpleActionBar(this, null);
            titleBar.setVisibility(View.GONE);
            titleBars.addView(titleBar);
            tabs.get(i).titleBar = titleBar;
            transaction.add(R.id.main_content, tabs.get(i)).hide(tabs.get(i));
            View tab = getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            tabBar.addView(tab);
        }
        transaction.commitNow();
        // The titles are read once the tabs are attached, as some come from their resources.
        for (int i = 0; i < tabs.size(); i++) {
            ((TextView) tabBar.getChildAt(i)).setText(tabs.get(i).getTitle());
            tabs.get(i).titleBar.setTitle(tabs.get(i).getTitle());
        }
        openNotifiedChat(getIntent());
        offerSayHello();
        loadNewFans();
    }

    /**
     * The number of new fans, kept where the mine tab reads it for its badge.
     */
    private void loadNewFans() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        new NewAddedFansNumRequest(new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer num) {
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
        if (!AccountManager.getInstance().isLogin()
                || SharedPrefs.open(this, "preference_sayhello", 0).getBoolean(SayHelloKeys.sayHelloKey(), false)) {
            return;
        }
        new SayHelloBeautyListRequest(new BaseJsonRequest.SimpleCallback<List<SayHelloBeautyBean>>() {
            @Override
            public void onSuccess(List<SayHelloBeautyBean> beauties) {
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
        // The first tab is shown once the tabs' views exist.
        if (currentTab < 0 && !tabs.isEmpty()) {
            showTab(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotifiedChat(intent);
    }

    protected void showTab(int index) {
        if (index == currentTab) {
            tabs.get(index).refresh();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs.get(currentTab));
            tabs.get(currentTab).onHidden();
            tabBar.getChildAt(currentTab).setSelected(false);
            tabs.get(currentTab).titleBar.setVisibility(View.GONE);
        }
        currentTab = index;
        transaction.show(tabs.get(index)).commitNow();
        tabBar.getChildAt(index).setSelected(true);
        tabs.get(index).titleBar.setVisibility(View.VISIBLE);
        tabs.get(index).onVisible();
    }

    public void onEventMainThread(ConnectChangeReceiver.NetworkState state) {
        for (BaseFragment tab : tabs) {
            tab.onNetworkStateChanged(state.isConnected());
        }
    }

    private void openNotifiedChat(Intent intent) {
        if (intent != null && intent.getBooleanExtra("isNotify", false) && intent.getStringExtra("targetId") != null) {
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                    intent.getStringExtra("type").toUpperCase(Locale.US));
            sfApplication.getImHelper().startConversation(this, type, intent.getStringExtra("targetId"),
                    intent.getStringExtra("title"));
        }
    }
}
