package com.zenvidor.hongyan.android.function.message;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 消息聊天的 Fragement
 */
public class MessageFragment extends BaseFragment {


    ImConversationListFragment conversationListFragment;

    /**
     * Starts true so the first onResume turns autoplay on before any onVisible or onHidden call.
     */
    private boolean isPageVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }


    @Override
    protected String getTitle() {
        return getString(R.string.title_message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay resumes only if the tab was not hidden, so returning to the app does not
        // restart a banner on a background tab.
        if (isPageVisible && conversationListFragment != null) {
            conversationListFragment.setBannerAutoPlay(true);
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        isPageVisible = false;
        if (conversationListFragment != null) {
            conversationListFragment.setBannerAutoPlay(false);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        isPageVisible = true;
        if (conversationListFragment != null) {
            conversationListFragment.setBannerAutoPlay(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        view.findViewById(R.id.btn_service).setOnClickListener(serviceClickListener);

        initConversationList();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // No null check here, so this relies on onCreateView having already created the child
            // fragment.
            conversationListFragment.pauseReporting();
        } else {
            conversationListFragment.reportVisibleConversations();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageHelper.init();
    }

    private void initConversationList() {

        conversationListFragment = new ImConversationListFragment();

        // Each conversation type appears as a query parameter, where false means its conversations
        // are listed one by one instead of grouped.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //私聊
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false") //为 true 表示是否聚合显示
                .build();

        conversationListFragment.setUri(uri);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.rong_content, conversationListFragment);
        // commitAllowingStateLoss avoids an exception when the transaction happens after the
        // host's state was saved, at the cost of the add possibly being lost on restore.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Called through the IM event bus registered in onCreate; it reacts only to being signed out
     * by another client.
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            conversationListFragment.pauseReporting(); //先暂停上报
        }
    }


    private View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomerServiceHelper.startCustomerService(getActivity());
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        conversationListFragment.pauseReporting(); //停止上报
        conversationListFragment.setBannerAutoPlay(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        conversationListFragment.pauseReporting();
        RongContext.getInstance().getEventBus().unregister(this);// 解除注册
    }

}
