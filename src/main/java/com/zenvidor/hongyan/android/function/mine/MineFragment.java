/*
 * Shows the signed-in user's own profile page: counts, avatar with VIP state and border, level
 * progress, a detail summary, auth states, interests, stamps, photos, gifts and medals, plus rows
 * that open other screens. Data comes from loadUserInfo, either from the network or, when offline
 * with a token, from the JSON in UserCache, and both paths end in bindUserData, which writes every
 * view and then fills the photo, gift and medal strips. initViews, run from onViewCreated, must
 * have looked up all view fields before any bind. Loads start in onResume while the view is
 * visible, in onVisible after onStop set the stopped flag, and on the loading frame's retry. The
 * fans badge reads the "new_fans_num" preference and is updated by MineMessageEvent, received in
 * onEventMainThread while the fragment is registered with sfApplication between onCreate and
 * onDestroy.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.common.LoadingFrame;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.db.DatabaseManager;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.GiftListV2;
import com.zenvidor.hongyan.android.function.common.ImageDetailActivity;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.message.bean.MessageItemInfo;
import com.zenvidor.hongyan.android.function.mine.attent.AttentListActivity;
import com.zenvidor.hongyan.android.function.mine.cache.UserCache;
import com.zenvidor.hongyan.android.function.mine.bean.SvipRemain;
import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditSignatureActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditinfoActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.PerfectInfoActivity;
import com.zenvidor.hongyan.android.function.mine.invitefriend.InviteFriendActivity;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.JoinHongyanActivity;
import com.zenvidor.hongyan.android.function.mine.message.MineMessageEvent;
import com.zenvidor.hongyan.android.function.mine.mywallet.MyWalletActivity;
import com.zenvidor.hongyan.android.function.mine.setting.SettingActivity;
import com.zenvidor.hongyan.android.function.mine.view.GiftSendItemView;
import com.zenvidor.hongyan.android.function.mine.view.MyPicItemView;
import com.zenvidor.hongyan.android.function.mine.view.pictureview.ImagePagerActivity;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.BitmapUtils;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.JsonUtils;
import com.zenvidor.hongyan.android.utils.LevelUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.BadgeView;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.MedalDialog;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的模块主页
 */
public class MineFragment extends BaseFragment {
    private final String TAG = getClass().getSimpleName();

    /**
     * Unread new-fan badge attached over the fans row; it shows the count from the "new_fans_num"
     * preference, capped as "99+". It is set to null in onDestroy, and the fans click handler and
     * the event handler test it for null before use.
     */
    private BadgeView fansBadge;
    private RelativeLayout fansBadgeAnchor;
    private HeaderView headerView;
    private ImageView levelIcon;
    private TextView uidView, levelNameView, attentionCountView, heroismView, fansCountView,
            goldView, expView, vipStatusView, signatureView, detailView, achView,
            carAuthView, identityView, interestTagView, carAuthStatusView, idAuthStatusView, stampStatusView, nicknameView;
    private RelativeLayout attentionLayout;
    private RelativeLayout fansLayout;
    private RelativeLayout walletLayout;
    private RelativeLayout beaHongyanLayout;
    private RelativeLayout inviteLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout vipLayout;
    private RelativeLayout perfectInfoLayout, detailLayout, carLayout, achLayout;
    private RelativeLayout idLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout heroismEntry;
    private RelativeLayout stampLayout;
    private RelativeLayout heroismRow;

    private ScrollView scrollView;
    private LoadingFrame loadingFrame;
    private ProgressBar levelProgress;

    private TagFlowLayout interestFlowLayout;
    private LinearLayout photoContainer, giftContainer, medalContainer, interestContainer;

    private LinearLayout.LayoutParams photoLayoutParams;
    private TextView giftCountView;

    /**
     * Last profile bound to the views; it stays null until the first successful bind. It is set by
     * bindUserData and by the offline cache path. Click handlers and the photo, gift and medal
     * helpers read it at the time they run.
     */
    public UserBean userBean = null;

    /**
     * Photos from the last bind whose verify status is not 2, in server order. It is cleared and
     * refilled on each showPhotos call, so it never carries entries from an earlier profile.
     */
    private List<UserBean.Photo> photoList = new ArrayList<>();
    /**
     * Set in onStop and cleared whenever a load starts from onResume or onVisible, so onVisible
     * reloads at most once after each stop.
     */
    private boolean stopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as userBean across configuration changes while the
        // view is rebuilt, so initViews runs again against the new views.
        setRetainInstance(true);
        // Registration is what delivers MineMessageEvent to onEventMainThread; it is undone in
        // onDestroy.
        sfApplication.register(this);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_mine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only wires views and shows the loading state; fetching the profile is left to onResume
        // and onVisible.
        initViews(view);
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // The cache path runs only when there is no network and a token exists. Every other case
        // goes to the request, including offline without a token, where the failure callback shows
        // the error. Example: offline with a null token sends the request and ends in onFailure.
        if (!NetworkUtils.isNetworkAvailable(getActivity()) && (AccountManager.getInstance().getToken() != null)) {
            ToastUtils.show(R.string.network_unknow_error);
            //读取缓存数据
            userBean = new Gson().fromJson(JsonUtils.toJson(UserCache.getInstance().getUserJson()),
                    new TypeToken<UserBean>() {
                    }.getType());

            if (userBean == null) {
                loadingFrame.showError();
            } else {
                bindUserData(userBean);
                scrollView.setVisibility(View.VISIBLE);
                loadingFrame.showContent();
            }

        } else {
            // Only a successful response binds data and reveals the scroll view. An error shows a
            // toast, and the loading frame's error line when no profile is shown yet.
            new UserInfoRequest(ServerUrls.buildApiUrl("usercenterbaseV2"),
                    null, new BaseJsonRequest.SimpleCallback<UserBean>() {
                @Override
                public void onSuccess(UserBean result) {
                    bindUserData(result);
                    loadingFrame.showContent();
                    scrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(RequestError error) {
                    ToastUtils.show(error.getFirstMessage());
                    if (scrollView.getVisibility() != View.VISIBLE) {
                        loadingFrame.showError();
                    }
                }
            }).post();
        }

    }

    /**
     * Looks up every view and attaches the shared debounced listener to the navigation rows. It
     * also puts the loading frame into its loading state and sets up the fans badge from the
     * stored count. bindUserData writes to these fields without null checks, so this must run
     * first on each new view.
     */
    public void initViews(View view) {
        //标题栏
        titleBar.clearMenu();
        titleBar.addMenuItem(getString(R.string.edit), R.id.menu_edit);
        titleBar.setOnMenuItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing opens only after a profile has loaded; before that the menu tap does
                // nothing beyond the MobclickAgent call.
                MobclickAgent.onEvent(context, "my_edit");
                if (userBean != null) {
                    EditinfoActivity.start(getActivity(), userBean, false, false);
                }
            }
        });

        attentionLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_attention);
        attentionCountView = (TextView) view.findViewById(R.id.tv_mine_attention);

        headerView = (HeaderView) view.findViewById(R.id.iv_icon);
        levelIcon = (ImageView) view.findViewById(R.id.iv_userlevel);

        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        levelNameView = (TextView) view.findViewById(R.id.tv_userlevelname);
        levelProgress = (ProgressBar) view.findViewById(R.id.pb_level);

        goldView = (TextView) view.findViewById(R.id.tv_mywallet);
        expView = (TextView) view.findViewById(R.id.tv_userexp);

        photoContainer = (LinearLayout) view.findViewById(R.id.ll_mine_photo);

        walletLayout = (RelativeLayout) view.findViewById(R.id.ly_mywallet);
        beaHongyanLayout = (RelativeLayout) view.findViewById(R.id.ly_beahongyan);
        settingLayout = (RelativeLayout) view.findViewById(R.id.ly_setting);
        inviteLayout = (RelativeLayout) view.findViewById(R.id.ly_invitefriend);

        medalContainer = (LinearLayout) view.findViewById(R.id.ll_mine_medal);
        giftContainer = (LinearLayout) view.findViewById(R.id.ll_mine_gift);

        // These rows, and the ones wired further down, share one listener that dispatches on the
        // clicked view's id in onClickDebounced.
        inviteLayout.setOnClickListener(clickListener);
        beaHongyanLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        walletLayout.setOnClickListener(clickListener);
        attentionLayout.setOnClickListener(clickListener);

        giftCountView = (TextView) view.findViewById(R.id.tv_gift_count);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView_mine);
        loadingFrame = (LoadingFrame) view.findViewById(R.id.loading_frame);
        // The loading state stays until a bind calls showContent or a failure calls showError. The
        // scroll view is made visible only after a bind.
        loadingFrame.showLoading();
        loadingFrame.setOnRetryListener(new LoadingFrame.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry runs the whole branch choice again, so a retry while still offline with a
                // token rereads the cache.
                loadUserInfo();
            }
        });

        uidView = (TextView) view.findViewById(R.id.tv_mine_uid);
        signatureLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_signature);
        signatureLayout.setOnClickListener(clickListener);
        nicknameLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_nickname);
        nicknameLayout.setOnClickListener(clickListener);
        heroismEntry = (RelativeLayout) view.findViewById(R.id.rl_mine_heroism);
        heroismEntry.setOnClickListener(clickListener);
        vipStatusView = (TextView) view.findViewById(R.id.tv_vip_status);
        vipLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_vip);
        vipLayout.setOnClickListener(clickListener);
        heroismView = (TextView) view.findViewById(R.id.tv_mine_heroism);

        fansCountView = (TextView) view.findViewById(R.id.tv_mine_fans);


        heroismRow = (RelativeLayout) view.findViewById(R.id.rl_mine_heroism);
        heroismRow.setOnClickListener(clickListener);
        fansLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_fans);
        fansLayout.setOnClickListener(clickListener);

        signatureView = (TextView) view.findViewById(R.id.tv_signature);
        detailView = (TextView) view.findViewById(R.id.tv_detail);
        detailLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_detail);
        detailLayout.setOnClickListener(clickListener);
        achLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_ach);
        achLayout.setOnClickListener(clickListener);
        carLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_car);
        carLayout.setOnClickListener(clickListener);
        idLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_id);
        idLayout.setOnClickListener(clickListener);
        achView = (TextView) view.findViewById(R.id.tv_ach);
        carAuthView = (TextView) view.findViewById(R.id.tv_car_auth);
        identityView = (TextView) view.findViewById(R.id.tv_identity);
        perfectInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_perfect_info);
        perfectInfoLayout.setOnClickListener(clickListener);

        stampStatusView = (TextView) view.findViewById(R.id.tv_stamp_status);
        stampLayout = (RelativeLayout) view.findViewById(R.id.rl_mine_stamp);
        stampLayout.setOnClickListener(clickListener);

        interestFlowLayout = (TagFlowLayout) view.findViewById(R.id.interest_flowlayout);
        // A touch listener is used instead of a click listener. Each ACTION_UP anywhere on the tag
        // area opens the interest selector, and the current hobbies are passed as "hobbys" only
        // when a profile is bound and has at least one.
        interestFlowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getActivity(), InterestSelectActivity.class);
                    if (userBean != null) {
                        if (userBean.getHobby().length > 0) {
                            intent.putExtra("hobbys", userBean.getHobby());
                        }
                    }
                    startActivity(intent);
                }
                // Returning false leaves the touch unconsumed, so the flow layout and its tag
                // views still receive the event.
                return false;
            }
        });

        interestContainer = (LinearLayout) view.findViewById(R.id.ll_content_interest);

        carAuthStatusView = (TextView) view.findViewById(R.id.tv_carauth_status);
        idAuthStatusView = (TextView) view.findViewById(R.id.tv_idauth_status);
        interestTagView = (TextView) view.findViewById(R.id.tv_interest_tag);
        // This label opens the same selector with no extras. bindUserData hides it once the
        // profile has hobbies.
        interestTagView.setOnClickListener(clickListener);

        fansBadgeAnchor = (RelativeLayout) view.findViewById(R.id.rl_fans);
        // The badge is anchored to the rl_fans container and drawn at its top right with the
        // unread-count background.
        fansBadge = new BadgeView(getActivity(), fansBadgeAnchor);
        fansBadge.setTextSize(10);
        fansBadge.setGravity(Gravity.CENTER);
        fansBadge.setBackgroundResource(R.drawable.rc_unread_count_bg);
        fansBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

        // A missing preference reads as 0, which hides the badge. Example: 150 shows "99+", 7
        // shows "7", and 0 hides it.
        int fansnum = sfApplication.getPrefs().getInt("new_fans_num", 0);
        AppLog.log("fansnum:" + fansnum);
        if (fansBadge != null) {
            if (fansnum > 0) {
                if (fansnum > 99) {
                    fansBadge.setText("99+");
                } else {
                    fansBadge.setText("" + fansnum);
                }
                fansBadge.show();
            } else {
                fansBadge.hide();
            }
        }
    }

    /**
     * Type 2 is posted when the fans row is tapped, here included, and only hides the badge. Any
     * other type rereads the stored count. When a profile is bound, the fans total then shows the
     * bound total plus the new fans. Example: fans_num 20 and 3 new fans show "23", and the badge
     * shows "3".
     */
    public void onEventMainThread(MineMessageEvent event) {
        if (event.type == 2) {
            fansBadge.hide();
        } else {
            int fansnum = sfApplication.getPrefs().getInt("new_fans_num", 0);
            if (fansBadge != null) {
                if (fansnum > 0) {
                    if (userBean != null) {
                        fansCountView.setText("" + (userBean.getFans_num() + fansnum));
                    }
                    if (fansnum > 99) {
                        fansBadge.setText("99+");
                    } else {
                        fansBadge.setText("" + fansnum);
                    }
                    fansBadge.show();
                } else {
                    fansBadge.hide();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the badge reference lets the null checks in the click and event handlers skip
        // it after destruction.
        fansBadge = null;
        sfApplication.unregister(this);
    }

    /**
     * 绑定用户数据到控件
     *
     * @param user
     */
    public void bindUserData(UserBean user) {
        // Returns early when there is no data or the fragment is detached, since the code below
        // calls getActivity() for strings and views. Otherwise it stores the bean before anything
        // reads userBean.
        if (user == null || getActivity() == null) return;
        userBean = user;
        attentionCountView.setText("" + user.getAttent_num());
        heroismView.setText("" + user.getExp());
        fansCountView.setText("" + user.getFans_num());

        headerView.setHeaderUrl(userBean.getHeader());
        // VIP holds when either remaining month or day is at least 1. Example: month 0 and day 3
        // counts as VIP, while month 0 and day 0 does not. A missing svip_remain also counts as
        // not VIP. The result is also pushed to AccountManager so the stored flag matches the
        // page.
        if (user.getSvip_remain() != null) {
            SvipRemain svip = user.getSvip_remain();
            if (svip.getMonth() < 1 && svip.getDay() < 1) {
                headerView.setIsVip(false);
                AccountManager.getInstance().setVip(0);
            } else {
                headerView.setIsVip(true);
                AccountManager.getInstance().setVip(1);
            }
        } else {
            headerView.setIsVip(false);
            AccountManager.getInstance().setVip(0);
        }
        // With u_ext present, the header border and AccountManager's border and beauty level come
        // from it. Without it, the header gets border arguments -1, -1, and AccountManager keeps
        // its previous values.
        if (user.getU_ext() != null) {
            headerView.setBorder(0, user.getU_ext().getBiankuang().getUser_star_beauty_biankuang());
            AccountManager.getInstance().setBeautyBorder(user.getU_ext().getBiankuang().getUser_star_beauty_biankuang());
            AccountManager.getInstance().setBeautyLevel(user.getU_ext().getWeideng().getUser_star_beauty_weideng());

        } else {
            headerView.setBorder(-1, -1);
        }
        // The listener is attached again on every bind. It reads userBean at click time, so it
        // always opens the header URL of the latest profile.
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(context, "my_header");
                Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                intent.putExtra("url", userBean.getHeader());
                startActivity(intent);
            }
        });
        nicknameView.setText(user.getNickname());
        // For level 0 or below, only the level name is set to the plain-level string. The icon
        // background keeps whatever it had before.
        if (userBean.getLevel() > 0) {
            levelIcon.setBackgroundResource(LevelUtils.getLevelIcon(user.getLevel()));
            levelNameView.setText(LevelUtils.getLevelName(user.getLevel()));
        } else {
            levelNameView.setText(getActivity().getString(R.string.user_level_pingmin));
        }
        uidView.setText("ID:" + userBean.getUid());
        goldView.setText("" + user.getGold());
        // A non-empty expiry time replaces the VIP row text; an empty or null one shows the
        // default VIP label.
        if (!TextUtils.isEmpty(user.getExpire_time())){
            vipStatusView.setText(user.getExpire_time());
        }else{
            vipStatusView.setText(getActivity().getString(R.string.str_vip_tag));
        }
        // The max is set before the progress so the new value is checked against the current
        // level's range. Example: exp 120 and next_exp 200 fill the bar to 60% and the text reads
        // "120/200".
        levelProgress.setMax(user.getNext_exp());
        levelProgress.setProgress(user.getExp());
        expView.setText(user.getExp() + "/" + user.getNext_exp());
        // An empty or null signature shows the default prompt string.
        if (user.getSignature() != null && !user.getSignature().equals("")) {
            signatureView.setText("" + user.getSignature());
        } else {
            signatureView.setText(getActivity().getString(R.string.str_signature_default));
        }

        // Builds a one-line summary in a fixed order: age, job, height, star sign, city, income.
        // An age or height of "0" and an empty job, star, city or income count as unset and are
        // skipped. Each part uses a "detail" format string once something precedes it, and a plain
        // form when it comes first. The star sign always uses the detail format. These getters
        // must return non-null strings, since equals is called on them.
        String details = "";
        if (!user.getAge().equals("0")) {
            details = getString(R.string.str_user_detail_age, user.getAge());
        }

        if (!user.getJob().equals("") && !details.equals("")) {
            details = details + getString(R.string.str_user_detail_job, user.getJob());
        } else if (!user.getJob().equals("")) {
            details = details + user.getJob();
        }

        if (!user.getHeight().equals("0") && !details.equals("")) {
            details = details + getString(R.string.str_user_detail_height, user.getHeight());
        } else if (!user.getHeight().equals("0")) {
            details = details + getString(R.string.str_height, user.getHeight());
        }

        if (!user.getStar().equals("")) {
            details = details + getString(R.string.str_user_detail_star, user.getStar());
        }

        if (!user.getCity().equals("") && !details.equals("")) {
            details = details + getString(R.string.str_user_detail_city, user.getCity());
        } else if (!user.getCity().equals("")) {
            details = details + getString(R.string.str_user_city, user.getCity());
        }

        if (!user.getIncome().equals("") && !details.equals("")) {
            details = details + getString(R.string.str_user_detail_income, user.getIncome());
        } else if (!user.getIncome().equals("")) {
            details = details + getString(R.string.str_user_income, user.getIncome());
        }

        // When no field added anything, the not-set placeholder is shown instead.
        if (details == "") {
            details = getString(R.string.str_nosetting);
        }
        detailView.setText(details);
        // The achievement text is replaced only when the bean has a non-empty value; otherwise the
        // view keeps its current text.
        if (userBean.getChengjiu() != null && !userBean.getChengjiu().equals("")) {
            achView.setText(userBean.getChengjiu());
        }

        // Status 1 or 3 shows the server's message, and the extra status view is visible only for
        // 1. Any other status shows the default car-auth prompt and hides the status view. The
        // identity block below follows the same rules.
        if (userBean.getCar_id().getStatus() == 1 || userBean.getCar_id().getStatus() == 3) {
            carAuthView.setText(userBean.getCar_id().getMsg());
            if (userBean.getCar_id().getStatus() == 1) {
                carAuthStatusView.setVisibility(View.VISIBLE);
            } else {
                carAuthStatusView.setVisibility(View.GONE);
            }
        } else {
            carAuthView.setText(getActivity().getText(R.string.str_carauth_tag));
            carAuthStatusView.setVisibility(View.GONE);
        }

        if (userBean.getId_card().getStatus() == 1 || userBean.getId_card().getStatus() == 3) {
            identityView.setText(userBean.getId_card().getMsg());
            if (userBean.getId_card().getStatus() == 1) {
                idAuthStatusView.setVisibility(View.VISIBLE);
            } else {
                idAuthStatusView.setVisibility(View.GONE);
            }
        } else {
            identityView.setText(getActivity().getText(R.string.str_idauth_tag));
            idAuthStatusView.setVisibility(View.GONE);
        }


        // The prompt row is hidden once job, height, income and hobbies are all set; this method
        // only ever hides it.
        if (isProfileComplete(userBean)) {
            perfectInfoLayout.setVisibility(View.GONE);
        }

        // With hobbies present, the tags are drawn and the empty-state label is hidden. With none,
        // the layout keeps its previous adapter and the label keeps its current visibility.
        if (userBean.getHobby() != null && userBean.getHobby().length > 0) {
            setInterestTags(userBean.getHobby());
            interestTagView.setVisibility(View.GONE);
        }

        // A stamp number of -1, or no stamp data, shows the no-stamp text directly. Otherwise the
        // remaining count is worked out from local message records.
        if (userBean.getYoupiao_data() != null && userBean.getYoupiao_data().getNum() != -1) {
            loadStampNum();
        } else {
            stampStatusView.setText(getString(R.string.msg_no_stamp));
        }

        // These three read userBean, which was set at the top of this method, so they always draw
        // the profile just bound.
        showPhotos();
        showGifts();
        showMedals();
    }

    /**
     * 展示剩余邮票数
     */
    private void loadStampNum() {
        // Sums getCount over every stored message record and subtracts that from the stamp total.
        // Example: a total of 10 and records of 3 and 4 leave 3. If 12 were used, the result would
        // be -2, which is shown as 0. When forever_chat is 1, the count is ignored and the
        // forever-chat title is shown.
        DatabaseManager.getInstance(sfApplication.getAppContext()).loadMessageRecords(new DatabaseManager.MessageRecordCallback() {
            @Override
            public void onMessageRecords(List<MessageItemInfo> dataList) {
                int consume_num = 0;
                if (dataList != null && dataList.size() > 0) {
                    for (MessageItemInfo item : dataList) {
                        consume_num += item.getCount();
                    }
                }
                // userBean is read when the callback runs, so a bind that happened in between
                // changes the total used.
                final int stampnum = userBean.getYoupiao_data().getNum() - consume_num;


                // The callback can arrive after the fragment has left its activity, so views are
                // only touched while a live activity is attached.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (userBean.getYoupiao_data().getForever_chat() == 1) {
                    stampStatusView.setText(getString(R.string.title_forever_chat));
                } else {
                    if (stampnum < 0) {
                        stampStatusView.setText(getString(R.string.msg_stamp_num, 0));
                    } else {
                        stampStatusView.setText(getString(R.string.msg_stamp_num, stampnum));
                    }
                }

            }
        });
    }

    /**
     * A profile counts as complete only if job is non-empty, height is not "0", income is
     * non-empty and at least one hobby exists. Age, star sign and city do not count. Example: job
     * "teacher", height "170", income "" is incomplete. getHobby must not be null here, since its
     * length is read.
     */
    private boolean isProfileComplete(UserBean user) {
        boolean complete = true;
        if (user.getJob().equals("")) {
            complete = false;
        }

        if (user.getHeight().equals("0")) {
            complete = false;
        }

        if (user.getIncome().equals("")) {
            complete = false;
        }

        if (user.getHobby().length <= 0) {
            complete = false;
        }

        return complete;
    }


    /**
     * Each tag is inflated from interest_tag_tv with the flow layout as parent, without attaching,
     * so the layout's own params apply. Setting a new adapter replaces any earlier tags.
     */
    private void setInterestTags(String[] interestArray) {
        interestFlowLayout.setAdapter(new TagAdapter<String>(interestArray) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.interest_tag_tv,
                        interestFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    /**
     * The total sent count text is set at once from the bean. The gift cells wait for GiftManager
     * to deliver its gift catalog, because each entry of the user's gift list is matched to a
     * GiftBean by id, and ids with no match are skipped. Each cell is 64dp square with a 10dp
     * right margin. The container is cleared inside the callback, so repeated binds do not stack
     * cells.
     */
    private void showGifts() {
        final GiftListV2 listV2 = userBean.getGift_list_v2();

        GiftManager.getInstance().loadGifts(new GiftManager.GiftCallback() {
            @Override
            public void onGiftsLoaded(List<GiftBean> dataList) {
                LinearLayout.LayoutParams giftLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(64.0F),
                        DensityUtils.dpToPx(64.0F));
                giftLayoutParams.rightMargin = DensityUtils.dpToPx(10.0F);
                giftContainer.removeAllViews();
                // The list is read from userBean at callback time, not from listV2, so a newer
                // bind wins if it landed first.
                List<GiftListV2.GiftNum> showGifts = userBean.getGift_list_v2().getGift_list();
                for (int i = 0; i < showGifts.size(); i++) {
                    GiftBean giftBean = GiftManager.getInstance().getGiftBean(showGifts.get(i).getGift_id());
                    if (giftBean != null) {
                        GiftSendItemView giftView = new GiftSendItemView(getActivity());
                        giftView.setGift(giftBean.getImg().getImg2(), showGifts.get(i).getNum());
                        giftContainer.addView(giftView, giftLayoutParams);
                    }
                }
            }
        });

        giftCountView.setText(getActivity().getString(R.string.str_sendgift_num_title, String.valueOf(listV2.getGift_num_sum())));
    }

    /**
     * Medals are sorted by the bean first, then ids 2 and 3 are skipped. The others show the light
     * image when have is 1 and the dark image otherwise. Each view carries its Medal in its tag,
     * so the shared click code can open MedalDialog for it. Cells are 64dp with a 23dp right
     * margin.
     */
    private void showMedals() {
        medalContainer.removeAllViews();
        LinearLayout.LayoutParams medalLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(64.0F), DensityUtils.dpToPx(64.0F));
        medalLayoutParams.rightMargin = DensityUtils.dpToPx(23.0F);

        if (userBean.getMedal().size() > 0) {
            userBean.sortMedals();
            for (int i = 0; i < userBean.getMedal().size(); i++) {
                // A view is created on every loop pass, but skipped medals never reach the
                // container.
                ImageView medal = new ImageView(getActivity());

                if (userBean.getMedal().get(i).getId() == 3) {
                    continue;
                } else if (userBean.getMedal().get(i).getId() == 2) {
                    continue;
                } else if (userBean.getMedal().get(i).getHave() == 1) {
                    //有勋章
                    ImageLoader.getInstance().displayImage(userBean.getMedal().get(i).getLight(), medal);
                } else {
                    //没有勋章
                    ImageLoader.getInstance().displayImage(userBean.getMedal().get(i).getDark(), medal);
                }
                medal.setTag(userBean.getMedal().get(i));
                medal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Medal medalBean = (Medal) v.getTag();
                        MedalDialog medalDialog = new MedalDialog(getActivity());
                        medalDialog.setMedal(medalBean);
                        medalDialog.show();
                    }
                });
                medalContainer.addView(medal, medalLayoutParams);
            }

        }
    }

    /**
     * Lays out up to four square-ish cells in one row. Each cell has width 0 and weight 0.25, so
     * it takes a quarter of the row. Photos with verify status 2 are left out. Thumbnails use
     * src_lit, while the pager opened on tap gets the full src list and the tapped index. When
     * fewer than four photos remain, an add tile follows them.
     */
    public void showPhotos() {
        photoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        photoLayoutParams.weight = 0.25f;
        photoLayoutParams.rightMargin = DensityUtils.dpToPx(1.0F);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The height comes from the screen width in pixels, not the container. Example: a
        // 1080-pixel-wide display gives 1080 / 4 - 5 = 265 pixels.
        photoLayoutParams.height = width / 4 - 5;
        photoLayoutParams.width = 0;

        photoContainer.removeAllViews();

        photoList.clear();

        for (int i = 0; i < userBean.getPhotos().size(); i++) {
            if (userBean.getPhotos().get(i).getVerify_status() != 2) {
                photoList.add(userBean.getPhotos().get(i));
            }
        }

        if (photoList.size() > 0) {
            // The list is filled in the same order as photoList and shared by every cell's
            // listener. By the time any tap happens it holds every source, so the tag index always
            // points at the matching full image.
            final ArrayList<String> srcList = new ArrayList<String>();
            for (int i = 0; i < photoList.size(); i++) {
                srcList.add(photoList.get(i).getSrc());
                final MyPicItemView mMyPicItemView = new MyPicItemView(getActivity());
                mMyPicItemView.setPhoto(photoList.get(i).getVerify_status(), photoList.get(i).getSrc_lit(), MyPicItemView.TYPE_MINE);

                photoContainer.addView(mMyPicItemView, i, photoLayoutParams);
                mMyPicItemView.setTag(i);
                mMyPicItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tagIndex = (Integer) v.getTag();
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);

                        intent.putStringArrayListExtra("image_urls", srcList);
                        intent.putExtra("image_index", tagIndex);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }

        // The add tile goes right after the last photo and opens the editor with its third
        // argument true. Example: 2 photos give the tile index 2. With 4 or more photos, no tile
        // is added.
        if (photoList.size() < 4) {
            SelectableRoundedImageView media = new SelectableRoundedImageView(getActivity());
            media.setCornerRadiiDP(5.0f, 5.0f, 5.0f, 5.0f);
            media.setImageBitmap(BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.add_pic_icon)));
            photoContainer.addView(media, photoList.size(), photoLayoutParams);
            media.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditinfoActivity.start(getActivity(), userBean, true, false);

                }
            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens on resume only while the view is visible. If it is hidden, stopped stays
        // true from onStop, and onVisible does the load later instead.
        if (getView().getVisibility() == View.VISIBLE) {
            stopped = false;
            loadUserInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the fragment left the screen, so the next onVisible triggers a fresh load.
        stopped = true;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads only after a stop and clears the flag first, so a later onVisible without a new
        // stop does not fetch again.
        if (stopped) {
            stopped = false;
            loadUserInfo();
        }
    }

    /**
     * 按钮点击监听器
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View v) {
            switch (v.getId()) {
                case R.id.rl_mine_signature:
                    Intent signatureIntent = new Intent(getActivity(), EditSignatureActivity.class);
                    signatureIntent.putExtra("signature", userBean.getSignature());
                    startActivity(signatureIntent);
                    break;
                case R.id.rl_mine_detail:
                    EditinfoActivity.start(getActivity(), userBean, false, false);
                    break;
                case R.id.tv_interest_tag:
                    MobclickAgent.onEvent(context, "my_xingqu");
                    Intent intent = new Intent(getActivity(), InterestSelectActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_mine_ach:

                    MobclickAgent.onEvent(context, "my_chengjiu");
                    Intent achIntent = new Intent(getActivity(), AchEditActivity.class);
                    achIntent.putExtra("chengjiu", userBean.getChengjiu());
                    startActivity(achIntent);
                    break;
                case R.id.rl_mine_car:
                    MobclickAgent.onEvent(context, "my_cardAuth");
                    Intent carIntent = new Intent(getActivity(), CarAuthActivity.class);
                    startActivity(carIntent);
                    break;
                case R.id.rl_mine_id:
                    MobclickAgent.onEvent(context, "my_shenfenAuth");
                    Intent identiIntent = new Intent(getActivity(), IdAuthActivity.class);
                    startActivity(identiIntent);
                    break;
                case R.id.rl_perfect_info:
                    Intent perfectinfoIntent = new Intent(getActivity(), PerfectInfoActivity.class);
                    perfectinfoIntent.putExtra("userbean", userBean);
                    startActivity(perfectinfoIntent);
                    break;
                case R.id.rl_mine_nickname:
                    // The nickname row opens the level screen rather than an editor, passing the
                    // whole bound profile.
                    Intent levelIntent = new Intent(getActivity(), MyLevelActivity.class);
                    levelIntent.putExtra("mine_userbean", userBean);
                    startActivity(levelIntent);
                    break;
                case R.id.ly_mywallet:
                    MobclickAgent.onEvent(context, "my_wallet");
                    Intent myWallet = new Intent(getActivity(), MyWalletActivity.class);
                    myWallet.putExtra("userbean", userBean);
                    startActivity(myWallet);
                    break;
                case R.id.rl_mine_heroism:
                    MobclickAgent.onEvent(context, "my_haoqizhi");
                    Intent heroismInfo = new Intent(getActivity(), HeroismActivity.class);
                    startActivity(heroismInfo);
                    break;
                case R.id.rl_mine_attention:
                    MobclickAgent.onEvent(context, "my_guanzhu");
                    Intent attenList = new Intent(getActivity(), AttentListActivity.class);
                    attenList.putExtra("attent_num", userBean.getAttent_num());
                    attenList.putExtra("uid", userBean.getUid());
                    startActivity(attenList);
                    break;
                case R.id.rl_mine_fans:
                    MobclickAgent.onEvent(context, "my_fensi");
                    // Tapping fans clears the new-fan state. It hides the badge, resets the stored
                    // count to 0 and posts a type-2 event so every registered listener, this
                    // fragment included, hides its badge. The fans list then opens with the user
                    // id and type 2.
                    if (fansBadge != null) {
                        fansBadge.hide();
                        sfApplication.getPrefs().edit().putInt("new_fans_num", 0).apply();
                        MineMessageEvent event = new MineMessageEvent();
                        event.type = 2;
                        sfApplication.postEvent(event);
                    }
                    Intent fansList = new Intent(getActivity(), FansActivity.class);
                    fansList.putExtra("uid", userBean.getUid());
                    fansList.putExtra("type", 2);
                    startActivity(fansList);
                    break;
                case R.id.rl_mine_stamp:
                    PurchaseActivity.start(getActivity(), 1, 51);
                    break;
                case R.id.rl_mine_vip:
                    MobclickAgent.onEvent(context, "my_goldvip");
                    PurchaseActivity.start(getActivity(), 0, 33);
                    break;
                case R.id.ly_invitefriend:
                    MobclickAgent.onEvent(context, "my_inviteFriend");
                    Intent invitefriendIntent = new Intent(getActivity(), InviteFriendActivity.class);
                    startActivity(invitefriendIntent);
                    break;
                case R.id.ly_beahongyan:
                    MobclickAgent.onEvent(context, "my_inviteBeauty");
                    JoinHongyanActivity.start(getActivity());
                    break;
                case R.id.ly_setting:
                    MobclickAgent.onEvent(context, "my_setting");
                    Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(settingIntent);
                    break;
            }
        }
    };
}
