/*
 * Shows a person's card in a live room in one of two modes. refreshGirl fills it for the host and
 * shows the follow and blacklist buttons; refreshUser fills it for a viewer and hides both. Both
 * buttons act on the uid set by setBeautyUid, so the host's uid must be set before either is
 * tapped. A blacklist waits for the server, then closes the card and tells the blacklist listener.
 */
package com.zenvidor.hongyan.android.function.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.request.AttendRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyAttentionEvent;
import com.zenvidor.hongyan.android.function.live.bean.EnterUserBean;
import com.zenvidor.hongyan.android.function.live.bean.LiveGirlBean;
import com.zenvidor.hongyan.android.function.message.request.PullBlackRequest;
import com.zenvidor.hongyan.android.function.message.view.MessageOptionsDialog;
import com.zenvidor.hongyan.android.utils.KeyboardHelper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.http.ApiCallbacks;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.HeaderView;

/**
 * A live room's card of a person: the host (level, fans; follow her, blacklist her) or a viewer.
 * A follow is told to the attend listener at once; if it then fails, a BeautyAttentionEvent (type
 * 6) says so.
 */
public class ProfileDialog extends Dialog {

    public interface OnAttendListener {
        void onAttend(boolean attend);
    }

    private final Activity activity;
    private final HeaderView avatarView;
    private final TextView nameView;
    private final TextView infoView;
    private final TextView attendButton;
    private final TextView blacklistButton;
    /**
     * This is the uid that the follow and blacklist requests send. It stays null until
     * setBeautyUid is called; the refresh methods never set it.
     */
    private String beautyUid;
    /**
     * Set by both refresh methods and never cleared, so once the card has been filled it stays
     * true for the dialog's lifetime.
     */
    private boolean dataLoaded;
    private OnAttendListener attendListener;
    private MessageOptionsDialog.OnBlacklistListener blacklistListener;

    public ProfileDialog(Activity activity) {
        super(activity, R.style.MessageDialogStyle);
        this.activity = activity;
        setContentView(R.layout.dialog_live_profile);
        avatarView = (HeaderView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        infoView = (TextView) findViewById(R.id.profile_info);
        attendButton = (TextView) findViewById(R.id.profile_attend);
        blacklistButton = (TextView) findViewById(R.id.profile_blacklist);
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attend();
            }
        });
        blacklistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blacklist();
            }
        });
    }

    public void setBeautyUid(String beautyUid) {
        this.beautyUid = beautyUid;
    }

    /**
     * The card has no text input, so the keyboard never comes up for it.
     */
    public void setKeyboardListener(KeyboardHelper.OnKeyboardVisibilityListener listener) {
    }

    public void setOnAttendListener(OnAttendListener listener) {
        attendListener = listener;
    }

    public void setOnBlacklistListener(MessageOptionsDialog.OnBlacklistListener listener) {
        blacklistListener = listener;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void refreshGirl(LiveGirlBean girl) {
        dataLoaded = true;
        avatarView.setHeaderUrl(girl.getHeader());
        avatarView.setBorder(1, girl.getU_ext().getBiankuang().getBeauty_star_beauty_biankuang());
        nameView.setText(girl.getBeauty_nickname());
        infoView.setText(activity.getString(R.string.live_profile_girl, girl.getBeauty_level(), girl.getBeauty_fans_num()));
        // The follow button shows only when the host is not followed yet; the blacklist button
        // always shows for the host.
        attendButton.setVisibility(girl.isAttend() ? View.GONE : View.VISIBLE);
        blacklistButton.setVisibility(View.VISIBLE);
    }

    public void refreshUser(EnterUserBean user) {
        dataLoaded = true;
        avatarView.setHeaderUrl(user.getHeader());
        avatarView.setIsVip(user.isSvip());
        // A viewer has no nickname here; the name line is live_profile_user filled with the uid.
        nameView.setText(activity.getString(R.string.live_profile_user, user.getUid()));
        // Clears a level line left by an earlier refreshGirl on the same dialog.
        infoView.setText(null);
        attendButton.setVisibility(View.GONE);
        blacklistButton.setVisibility(View.GONE);
    }

    private void attend() {
        // When not signed in, this opens LoginActivity with plain startActivity, so after sign-in
        // the home screen opens instead of a return here. The card stays open and no request is
        // sent.
        if (!AccountManager.getInstance().isLogin()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        // The button is hidden before the request goes out, so a second tap cannot send another
        // follow.
        attendButton.setVisibility(View.GONE);
        if (attendListener != null) {
            attendListener.onAttend(true);
        }
        // The uid is copied so that both callbacks report the host the request was for, even if
        // setBeautyUid changes it in the meantime.
        final String uid = beautyUid;
        new AttendRequest(uid, new ApiCallbacks.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // An event is posted on both outcomes, with success true here, so listeners learn
                // the final state after the early onAttend(true).
                sfApplication.postEvent(new BeautyAttentionEvent(6, true, uid));
            }

            @Override
            public void onError(RequestError error) {
                ToastUtils.show(error);
                sfApplication.postEvent(new BeautyAttentionEvent(6, false, uid));
            }
        }).submit();
    }

    private void blacklist() {
        // The uid is copied for the same reason as in attend: the callback names the host that was
        // actually blacklisted.
        final String uid = beautyUid;
        new PullBlackRequest(uid, new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // The card closes only on success; on failure it stays open and shows a toast.
                dismiss();
                if (blacklistListener != null) {
                    blacklistListener.onBlacklist(uid);
                }
            }

            @Override
            public void onFailure(RequestError requestError) {
                ToastUtils.show(requestError);
            }
        }).post();
    }
}
