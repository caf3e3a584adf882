/*
 * Customises the conversation list with a header view, a swipe menu, and reporting of which
 * conversations are on screen. The target ids of those rows are gathered at several points and
 * handed to an ImUserInfoUpdater: on idle scroll, after a load (first ten), and after an incoming
 * message changes the row count. Network loss stops the updater and reconnection starts it again.
 * List positions include the header rows, so the scroll, visibility and click handlers convert
 * them to adapter indices. onResume needs the header that onViewCreated builds, and the banner
 * helper it creates once is paused in onStop.
 */
package com.zenvidor.hongyan.android.function.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.BuyPlaceholder;
import com.zenvidor.hongyan.android.function.message.adapter.HongyanConversationAdapter;
import com.zenvidor.hongyan.android.function.message.bean.SwitchBean;
import com.zenvidor.hongyan.android.function.message.bean.ToggleBean;
import com.zenvidor.hongyan.android.function.message.task.ImUserInfoUpdater;
import com.zenvidor.hongyan.android.function.message.task.MessageListRefresher;
import com.zenvidor.hongyan.android.function.message.view.MessageHeaderView;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenu;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuCreator;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuItem;
import com.zenvidor.hongyan.android.view.swipelist.SwipeMenuListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ImConversationListFragment extends ConversationListFragment {

    private SwipeMenuListView swipeListView;
    private HongyanConversationAdapter conversationAdapter;

    private MessageHeaderView headerView;
    private MessageListRefresher bannerHelper;
    private ImUserInfoUpdater readReporter;

    /**
     * List positions, header rows included, last seen by onScroll and read when scrolling goes
     * idle.
     */
    private int firstVisibleIndex = 0;
    private int visibleCount = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These casts depend on the layout's list being a SwipeMenuListView and on createAdapter
        // returning HongyanConversationAdapter.
        swipeListView = (SwipeMenuListView) listView;
        conversationAdapter = (HongyanConversationAdapter) adapter;
        // Built after the adapter cast because it takes that adapter.
        readReporter = new ImUserInfoUpdater(getContext(), conversationAdapter);

        // The header is added last. initHeader returns early when there is no activity or a header
        // already exists, so it is added at most once.
        setupSwipeMenu();
        setupScrollListener();
        initHeader();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created lazily on the first resume, then reused.
        if (bannerHelper == null) {
            bannerHelper = new MessageListRefresher(getActivity(), headerView);
        }

        // After a who-see-me click the helper is started again and the flag cleared; otherwise it
        // just resumes.
        if (headerView.isWhoSeeMeClicked()) {
            bannerHelper.start();
            headerView.setWhoSeeMeClick(false);
        } else {
            bannerHelper.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Relies on onResume having created bannerHelper.
        bannerHelper.pause();
    }

    @Override
    public ConversationListAdapter createAdapter(Context context) {
        // The adapter type that onViewCreated casts to.
        return new HongyanConversationAdapter(context);
    }

    private void initHeader() {
        if (getActivity() == null || headerView != null) {
            return;
        }

        boolean accountFlag = AccountManager.getInstance().isMainAccount();
        headerView = new MessageHeaderView(getActivity(), accountFlag);
        swipeListView.addHeaderView(headerView);
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports only when scrolling settles. It uses the range onScroll last recorded,
                // shifted past the header rows to adapter indices, and skips null items.
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }

                List<String> targetIds = new ArrayList<>();
                // Example: first position 2, 5 visible rows and 1 header row give adapter indices
                // 1 to 5.
                for (int i = firstVisibleIndex; i < firstVisibleIndex + visibleCount; i++) {
                    UIConversation conversation = adapter.getItem(i - listView.getHeaderViewsCount());
                    if (conversation != null) {
                        targetIds.add(conversation.getConversationTargetId());
                    }
                }

                if (readReporter != null) {
                    readReporter.setTargetIds(targetIds);
                    // Scroll and reconnect reports pass false to start, while load and visibility
                    // reports pass true.
                    readReporter.start(false);
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                visibleCount = visibleItemCount;
            }
        });
    }

    public void reportVisibleConversations() {
        // Posted so the visible range is read on a later pass of the UI thread, after the current
        // event has finished.
        listView.post(new Runnable() {
            @Override
            public void run() {
                int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                // getLastVisiblePosition() is inclusive
                int last = listView.getLastVisiblePosition() + 1 - listView.getHeaderViewsCount();
                // Example: first 3 and last 8 give the 6 rows from adapter index 3 on (list
                // positions count the header rows, adapter indices do not).
                int visibleCount = last - first;

                List<String> targetIds = new ArrayList<>();
                for (int i = 0; i < visibleCount; i++) {
                    UIConversation item = adapter.getItem(first + i);
                    // Rows without a target id are skipped, as well as null rows.
                    if (item != null && item.getConversationTargetId() != null) {
                        targetIds.add(item.getConversationTargetId());
                    }
                }
                if (readReporter != null) {
                    readReporter.setTargetIds(targetIds);
                    readReporter.start(true);
                }

            }
        });
    }

    public void pauseReporting() {
        if (readReporter != null) {
            readReporter.stop();
        }
    }

    private void reportConversations(List<Conversation> conversations) {
        // Caps at the first ten: 25 conversations report 10, and 4 report all 4. An empty list
        // reports no ids but still restarts the updater.
        int num = conversations.size() > 10 ? 10 : conversations.size();

        List<String> targetIds = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            targetIds.add(conversations.get(i).getTargetId());
        }

        if (readReporter != null) {
            readReporter.setTargetIds(targetIds);
            readReporter.start(true);
        }
    }

    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only view type 0 gets a menu, and it holds just the delete item.
                switch (menu.getViewType()) {
                    case 0:
                        createDeleteItem(menu);
                        break;
                }
            }
        };

        swipeListView.setMenuCreator(creator);
        swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                UIConversation uiConversation = adapter.getItem(position);
                switch (index) {
                    case 0:

                        // Removes the conversation from the list and deletes its stored messages,
                        // then redraws the list.
                        RongIM.getInstance().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId());

                        RongIM.getInstance().deleteMessages(uiConversation.getConversationType(), uiConversation.getConversationTargetId(),
                                null);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Asks for the opposite of the conversation's current top state.
                        RongIM.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(),
                                !uiConversation.isTop(), new RongIMClient.ResultCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        onTopSet((Boolean) o);
                                    }

                                    public void onTopSet(Boolean isSuccess) {
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                    }
                                });
                        break;

                }
            }
        });
    }

    private void createDeleteItem(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                sfApplication.getInstance().getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xEC, 0x0E, 0x0E)));
        deleteItem.setWidth(DensityUtils.dpToPx(60.0F));
        deleteItem.setTitle(ResUtils.getString(R.string.str_delete));
        deleteItem.setTitleSize(14);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }

    @Override
    protected void onConversationListLoaded(List<Conversation> conversations) {
        super.onConversationListLoaded(conversations);
        // After the base class handles the load, the first ten loaded conversations are reported.
        reportConversations(conversations);
    }

    public void onEventMainThread(ConnectChangeReceiver.NetworkState state) {
        // Losing the network stops the updater. Regaining it starts the updater again without new
        // ids, but only if it has been created.
        if (!state.isConnected()) {
            pauseReporting();
        } else if (readReporter != null) {
            readReporter.start(false);
        }
    }

    @Override
    public void onEventMainThread(final Event.OnReceiveMessageEvent event) {
        // Comparing the count before and after the base handler reports only when the message
        // changed the number of rows. A message in a conversation already listed leaves the count
        // alone and triggers nothing.
        int lastCount = adapter.getCount();
        super.onEventMainThread(event);
        if (lastCount != adapter.getCount()) {
            reportVisibleConversations();
        }
    }

    /**
     * A purchase or a toggle event removes the advert from the header.
     */
    public void onEventMainThread(BuyPlaceholder evt) {
        headerView.removeAdvert();
    }

    public void onEventMainThread(ToggleBean evt) {
        headerView.removeAdvert();
    }

    public void onEventMainThread(SwitchBean evt) {
        // Refreshes only when the header exists and the switch event is enabled.
        if (headerView != null && evt.enabled) {
            headerView.refreshCloseFriendCount();
        }
    }

    public void setBannerAutoPlay(boolean isPlay) {
        // Only changes autoplay while the banner is attached to a parent.
        if (headerView != null
                && headerView.getCoverFlowBanner() != null
                && headerView.getCoverFlowBanner().getParent() != null) {
            headerView.getCoverFlowBanner().setAutoPlay(isPlay);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the tap to an adapter index; with one header row, list position 3 is adapter
        // index 2. A tap on a header row gives a negative index and is ignored.
        position -= listView.getHeaderViewsCount();
        if (position < 0) return;

        UIConversation uiConversation = adapter.getItem(position);
        Conversation.ConversationType conversationType = uiConversation.getConversationType();

        // Unread status is cleared before either branch opens the conversation.
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, uiConversation.getConversationTargetId(), null);

        // System conversations open SystemMessageActivity with the latest message id and target
        // id, and the list is redrawn. All other types go through the app's IM helper.
        if (conversationType.equals(Conversation.ConversationType.SYSTEM)) {
            Intent intent = new Intent();
            intent.putExtra("latestMessageId", uiConversation.getLatestMessageId());
            intent.putExtra("targetId", uiConversation.getConversationTargetId());
            intent.setClass(getActivity(), SystemMessageActivity.class);
            startActivity(intent);
            adapter.notifyDataSetChanged();
        } else {
            sfApplication.getImHelper().startConversation(getActivity(),
                    conversationType,
                    uiConversation.getConversationTargetId(),
                    uiConversation.getUIConversationTitle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
