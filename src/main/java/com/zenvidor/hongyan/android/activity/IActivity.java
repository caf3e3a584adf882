/*
 * Base activity that ties each screen into app-wide tracking and messaging: onCreate registers it
 * with sfApplication and pushes it on ActivityStack, and onDestroy undoes both, dismisses any
 * kick-out dialog and releases the message popup. The onEventMainThread handlers react to an
 * account ban, to the IM connection being taken by another client, and to incoming chat messages.
 * A failed login check in reconnectRongIM logs out of RongIM and shows a dialog that cannot be
 * cancelled. Usage statistics are reported in onResume and onPause, and onStop and onResume toggle
 * a flag that keeps message popups off while the screen is not visible.
 */
package com.zenvidor.hongyan.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.AppEventDispatcher;
import com.zenvidor.hongyan.android.application.ShutUpDialog;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.common.LaunchRouter;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.login.BeautyLoginActivity;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.function.account.register.RegisterActivity;
import com.zenvidor.hongyan.android.function.account.register.RegisterInfoActivity;
import com.zenvidor.hongyan.android.function.message.MessageNotificationPopup;
import com.zenvidor.hongyan.android.function.message.bean.MessageHolder;
import com.zenvidor.hongyan.android.function.message.provide.BanaccountMessage;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.MessageTextFormatter;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imlib.RongIMClient;

public class IActivity extends AppCompatActivity {
    /**
     * Sender id of the conversation shown on this screen; messages from that sender raise no
     * popup. When it is null or empty, any sender can raise one.
     */
    protected String currentChatUserId;
    /**
     * True between onStop and the next onResume; popups are skipped while it is set.
     */
    private boolean stopped;
    /**
     * Subclasses set this to false to turn off incoming-message popups entirely, as the splash
     * screen does.
     */
    protected boolean canShowNotice = true;

    private MessageNotificationPopup messageNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the process was killed: re-check the login, except on account screens
        if (savedInstanceState != null && savedInstanceState.getBoolean("isDestory", false)) {
            // The check compares exact classes, so subclasses of these account screens still
            // trigger the re-check.
            if (!(getClass() == LoginActivity.class || getClass() == RegisterActivity.class || getClass() == RegisterInfoActivity.class || getClass() == FindPasswordActivity.class || getClass() == BeautyLoginActivity.class || getClass() == QRegisterActivity.class || getClass() == EntryActivity.class)) {
                reconnectRongIM();
            }
        }

        messageNotifier = new MessageNotificationPopup(this);
        sfApplication.registerActivity(this);
        ActivityStack.getInstance().pushActivity(this);
    }

    public void reconnectRongIM(){
        // Verifies the stored login with the server before touching the IM link. On success it
        // connects only when the status is not CONNECTED, using the saved Rong token and the
        // shared callback from AppEventDispatcher, so an existing connection is left as is.
        final CheckLoginRequest request = new CheckLoginRequest(new BaseJsonRequest.SimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(!RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                    RongIMClient.connect(AccountManager.getInstance().getUserInfo().getRong_token(), AppEventDispatcher.getConnectCallback());
                }
            }

            @Override
            public void onFailure(RequestError error) {
                // The server rejected the login: drop the IM session, then cover the screen with
                // the kick-out dialog.
                RongIMClient.getInstance().logout();
                showKickOutDialog();
            }
        });
        request.get();
    }

    public void onEventMainThread(BanaccountMessage ban) {
        // A ban ends the local session, sends the user to whichever start screen LaunchRouter
        // picks, and shows the ban notice.
        AccountManager.getInstance().logout();
        LaunchRouter.launchAfterRoleCheck(this);
        CustomerServiceHelper.showToast(getResources().getString(R.string.str_fenghao));

    }

    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // Another client took over the connection. reconnectRongIM re-checks the login, so a
        // still-valid session reconnects and a rejected one gets the kick-out dialog.
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            reconnectRongIM();
        }
    }

    public void onEventMainThread(MessageHolder holder) {
        // A popup appears only for a message not from the open chat partner, and only while
        // notices are allowed, the screen is not stopped and MessageTextFormatter says
        // notifications are on.
        if (TextUtils.isEmpty(currentChatUserId) || !currentChatUserId.equals(holder.getMessage().getSenderUserId())) {
            if (canShowNotice && !stopped) {
                boolean shouldNotify = MessageTextFormatter.shouldNotify(this);
                if (shouldNotify) {
                    messageNotifier.show(holder.getMessage());
                }
            }
        }
    }

    protected void refreshMessages() {
        messageNotifier.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private ShutUpDialog kickDialog;

    private void showKickOutDialog() {
        // Skipped while finishing, so no dialog is attached to an activity that is going away.
        if (!isFinishing()) {
            kickDialog = new ShutUpDialog(this, R.style.ShutUpStyle);
            // Neither a touch outside the dialog nor the back key closes it.
            kickDialog.setCanceledOnTouchOutside(false);
            kickDialog.setCancelable(false);
            kickDialog.show();
            // The width is set after show(), on the window the dialog now uses.
            adjustDialogWidth(kickDialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every saved state carries this flag, so a non-null bundle in onCreate always finds it
        // true and triggers the login re-check.
        outState.putBoolean("isDestory", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also hands this screen to ActivityStack to finish; onDestroy later pops it from the
        // stack.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        stopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; the dialog is dismissed here so it does not
        // outlive its activity.
        sfApplication.unregisterActivity(this);
        ActivityStack.getInstance().popActivity(this);
        if (kickDialog != null) {
            kickDialog.dismiss();
            kickDialog = null;
        }
        messageNotifier.release();
    }

    public void clearAccountCache() {
        // Closes every activity held in ActivityStack; no account data is touched in this method.
        ActivityStack.getInstance().finishAllActivities();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void adjustDialogWidth(Dialog dialog) {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 90% of the display width, truncated: on a display 1080 pixels wide the dialog becomes
        // 972 pixels. The height is left unchanged.
        params.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(params);
    }

}
