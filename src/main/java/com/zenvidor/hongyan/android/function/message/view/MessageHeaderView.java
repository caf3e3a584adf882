/*
 * Builds the vertical header above the message list: an optional advert carousel, a row showing
 * how many people viewed the user with an unread badge, and a close-friend row. Each row fills
 * itself from its own asynchronous request as it is created, so the rows appear at once and their
 * text arrives later. The carousel is added at index 0 only after banner data returns, which keeps
 * it on top. Banner data is held in headerData and reshaped by fillAdvertList each time it is
 * shown. Tapping the viewer row clears the stored unread count, pushes a fresh total unread count
 * to the app event dispatcher and opens the visitor list.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.AppEventDispatcher;
import com.zenvidor.hongyan.android.preference.SharedPrefs;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.BeautyVisitedListActivity;
import com.zenvidor.hongyan.android.function.message.bean.MessageListHeaderData;
import com.zenvidor.hongyan.android.function.message.bean.WhoSeeMeBean;
import com.zenvidor.hongyan.android.function.message.request.ChatBannerRequest;
import com.zenvidor.hongyan.android.function.message.request.FriendQinmiNumRequest;
import com.zenvidor.hongyan.android.function.message.request.WhoSeeMeRequest;
import com.zenvidor.hongyan.android.function.mine.HoneyFriendActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.HeaderView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 融云消息页面头部布局
 * 包含广告轮播、谁看过我和密友入口
 */

public class MessageHeaderView extends LinearLayout implements View.OnClickListener {
    /**
     * Used for inflating the rows, reading shared preferences and starting activities.
     */
    private Context context;
    private CoverFlowBanner coverFlowBanner;
    /**
     * Last banner response; stays null until ChatBannerRequest succeeds, and removeAdvert checks
     * for that before touching its list.
     */
    private MessageListHeaderData headerData;
    private boolean mainAccount;
    /**
     * Latest viewer counts; when the server reports zero new viewers, its num is overwritten with
     * the count the badge already shows.
     */
    private WhoSeeMeBean whoSeeMeBean;
    private View whoSeeMeView;
    private View closeFriendView;
    private TextView unreadCountView;
    private TextView whoSeeMeText;
    private TextView closeFriendText;
    /**
     * Set true when the viewer row is tapped and never reset in this class; callers read and clear
     * it through the accessor pair.
     */
    private boolean whoSeeMeClicked = false;

    public CoverFlowBanner getCoverFlowBanner() {
        return coverFlowBanner;
    }

    public void setCoverFlowBanner(CoverFlowBanner coverFlowBanner) {
        this.coverFlowBanner = coverFlowBanner;
    }

    public boolean isWhoSeeMeClicked() {
        return whoSeeMeClicked;
    }

    public void setWhoSeeMeClick(boolean whoSeeMeClicked) {
        this.whoSeeMeClicked = whoSeeMeClicked;
    }

    public MessageHeaderView(Context context, boolean mainAccount) {
        this(context, null, mainAccount);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, boolean mainAccount) {
        this(context, attrs, 0, mainAccount);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, int defStyleAttr, boolean mainAccount) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.mainAccount = mainAccount;
        init();
    }

    /**
     * The advert request starts first, but its banner is inserted at index 0 only when data
     * arrives, so it lands above both rows either way. The viewer row is added before the
     * close-friend row, so it sits above it.
     */
    private void init() {
        setOrientation(VERTICAL);
        initAdvertIfLoggedOut();
        initWhoSeeMe();
        initCloseFriend();
    }

    private void initCloseFriend() {
        // Inflated with no parent, so the row's own root layout params are dropped and addView
        // applies this LinearLayout's defaults.
        closeFriendView = LayoutInflater.from(context).inflate(R.layout.item_close_friend, null);
        HeaderView left = (HeaderView) closeFriendView.findViewById(R.id.rc_left);
        left.setImageResource(R.drawable.close_friend);
        closeFriendText = (TextView) closeFriendView.findViewById(R.id.rc_conversation_content);
        // Called before addView, but the request is asynchronous, so the count text is filled in
        // later.
        refreshCloseFriendCount();
        addView(closeFriendView);
        closeFriendView.setOnClickListener(this);
    }

    public void refreshCloseFriendCount() {
        FriendQinmiNumRequest qinmiNumRequest = new FriendQinmiNumRequest(new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer num) {
                // A missing, zero or negative count shows the plain description; positive counts
                // are formatted into the count string.
                if (num == null || num <= 0) {
                    closeFriendText.setText(ResUtils.getString(R.string.str_close_friend_desc));
                } else {
                    String string = ResUtils.getString(R.string.str_close_friend);
                    closeFriendText.setText(String.format(string, num));
                }
            }

            @Override
            public void onFailure(RequestError error) {

            }
        });
        qinmiNumRequest.post();

    }

    private void initWhoSeeMe() {
        whoSeeMeView = LayoutInflater.from(context).inflate(R.layout.item_who_see_me, null);
        HeaderView left = (HeaderView) whoSeeMeView.findViewById(R.id.rc_left);
        left.setImageResource(R.drawable.who_see_me);
        whoSeeMeText = (TextView) whoSeeMeView.findViewById(R.id.rc_conversation_content);
        unreadCountView = (TextView) whoSeeMeView.findViewById(R.id.unread_message_count_tv);
        refreshWhoSeeMeCount();
        addView(whoSeeMeView);
        whoSeeMeView.setOnClickListener(this);
    }

    /**
     * 显示谁浏览过我信息
     */
    public void refreshWhoSeeMeCount() {
        WhoSeeMeRequest whoSeeMeRequest = new WhoSeeMeRequest(new BaseJsonRequest.SimpleCallback<WhoSeeMeBean>() {
            @Override
            public void onSuccess(WhoSeeMeBean bean) {
                whoSeeMeBean = bean;
                String string = ResUtils.getString(R.string.str_who_see_me);
                // num_all, the total viewer count, fills the label, while num, the new count,
                // decides the badge.
                whoSeeMeText.setText(String.format(string, bean.getNum_all()));
                // With zero new viewers the badge keeps its shown value. For example, badge text
                // "3" copies 3 into the bean and stays visible, "0" hides the badge, and empty
                // text changes nothing.
                if (whoSeeMeBean.getNum() == 0) {
                    String charSequence = unreadCountView.getText().toString();
                    if (!TextUtils.isEmpty(charSequence)) {
                        if (Integer.valueOf(charSequence)==0){
                            unreadCountView.setVisibility(GONE);
                        }else{
                            whoSeeMeBean.setNum(Integer.valueOf(charSequence));
                        }
                    }
                } else {
                    unreadCountView.setVisibility(VISIBLE);
                    unreadCountView.setText(String.valueOf(whoSeeMeBean.getNum()));
                    // Stored per user under "who_see_me_unread_count" plus the uid in the
                    // "preference_im" file, before the total unread count is requested.
                    SharedPrefs sharedPrefs = SharedPrefs.getInstance(context, "preference_im", Context.MODE_PRIVATE);
                    sharedPrefs.putInt("who_see_me_unread_count" + AccountManager.getInstance().getUser().getUid(), whoSeeMeBean.getNum());
                    sharedPrefs.save();
                    updateUnreadCount();
                }
            }

            @Override
            public void onFailure(RequestError error) {

            }
        });
        whoSeeMeRequest.post();
    }

    /**
     * 去掉广告轮播
     */
    public void removeAdvert() {
        // Removes the first entry once banner data has arrived and the list is non-empty.
        // showAdvert then re-runs fillAdvertList, which may prepend a new first entry.
        if (!AccountManager.getInstance().shouldHideAdvert() && headerData != null && headerData.getAdvert().size() > 0) {
            headerData.getAdvert().remove(0);
            showAdvert();
        } else if (coverFlowBanner != null) {
            // Reached when adverts are hidden, no banner data has arrived, or the list is empty.
            // Nulling the field makes showAdvert build and insert a fresh banner next time.
            removeView(coverFlowBanner);
            coverFlowBanner = null;
        }
    }

    /**
     * 需要显示广告时请求广告数据
     */
    private void initAdvertIfLoggedOut() {
        // When adverts are hidden no request is made, so headerData stays null and no banner is
        // ever created.
        if (!AccountManager.getInstance().shouldHideAdvert()) {
            requestHeaderData();
        }
    }

    private void showAdvert() {
        // fillAdvertList changes headerData's list before the size check. When neither slot
        // applies the list is cleared, so no banner is built and one built before goes.
        fillAdvertList(headerData);
        if (headerData.getAdvert().size() == 0) {
            removeAdvert();
            return;
        }
        // The banner is created and inserted once, then reused; later calls only replace its data.
        if (coverFlowBanner == null) {
            coverFlowBanner = new CoverFlowBanner(context);
            coverFlowBanner.setOrigin("");
            addView(coverFlowBanner, 0);
        }
        // Aspect ratio comes from the response. For example, w=750 and h=300 give 2.5, and the
        // float cast avoids the integer division that would give 2.
        coverFlowBanner.setData(headerData.getAdvert(), true, (float) headerData.getRatio().getW() / headerData.getRatio().getH());
    }

    /**
     * 请求头部广告数据
     */
    private void requestHeaderData() {
        ChatBannerRequest request = new ChatBannerRequest(new BaseJsonRequest.SimpleCallback<MessageListHeaderData>() {
            @Override
            public void onSuccess(MessageListHeaderData messageListHeaderData) {
                if (messageListHeaderData == null) return; // no data in the answer
                headerData = messageListHeaderData;
                showAdvert();
            }

            @Override
            public void onFailure(RequestError error) {

            }
        });
        request.post();
    }

    /**
     * 填充广告条，优先填充游票
     */
    private void fillAdvertList(MessageListHeaderData headerData) {
        // Only one Advert object is made, so each call prepends at most one entry. The youpiao
        // slot wins when the user lacks youpiao and the banner offers one. Otherwise the vip slot
        // is used when the user is not vip. If neither applies, the server adverts are cleared
        // too, and showAdvert then removes the banner.
        AdvertBean.Advert advert = new AdvertBean.Advert();
        if (!AccountManager.getInstance().hasYoupiao() && headerData.getChat_banner().getYoupiao() != null) {
            String youpiao = headerData.getChat_banner().getYoupiao();
            advert.setAction(AdvertBean.ACTION_TYPE_YOUPIAO_CLICK);
            advert.setSrc(youpiao);
            headerData.getAdvert().add(0, advert);
        } else if (!AccountManager.getInstance().isVip() && headerData.getChat_banner().getVip() != null) {
            String vip = headerData.getChat_banner().getVip();
            advert.setAction(AdvertBean.ACTION_TYPE_VIP_CLICK);
            advert.setSrc(vip);
            headerData.getAdvert().add(0, advert);
        } else {
            headerData.getAdvert().clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Only two views register this listener, so any view other than the close-friend row is
        // handled as the viewer row.
        if (v == closeFriendView) {
            HoneyFriendActivity.start(context);
        } else {
            SharedPrefs sharedPrefs = SharedPrefs.getInstance(context, "preference_im", Context.MODE_PRIVATE);
            // The stored count is zeroed first, so the unread total requested next is fetched
            // after the reset.
            sharedPrefs.putInt("who_see_me_unread_count" + AccountManager.getInstance().getUser().getUid(), 0);
            sharedPrefs.save();
            updateUnreadCount();
            // The "0" text matters because refreshWhoSeeMeCount reads this text when the server
            // reports no new viewers. It then hides the badge instead of restoring an old count.
            unreadCountView.setText(String.valueOf(0));
            unreadCountView.setVisibility(GONE);
            whoSeeMeClicked = true;
            BeautyVisitedListActivity.start(context);
        }
    }

    /**
     * 更新未读计数
     */
    private void updateUnreadCount() {
        // Only private and system conversations are counted. The total goes to the dispatcher, and
        // errors are ignored.
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE,Conversation.ConversationType.SYSTEM};
        RongIM.getInstance().getUnreadCount(conversationTypes,new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                AppEventDispatcher.getInstance().onMessageIncreased(integer);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }
}
