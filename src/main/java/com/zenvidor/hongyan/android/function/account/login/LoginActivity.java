/*
 * Signs a main account in. The button posts a LoginRequest to loginUrl() with the typed account
 * and password. On success the account goes to AccountManager, the IM client connects with the
 * account's rong token, and the screen finishes. Subclasses change the endpoint and the home
 * screen through loginUrl() and startHome(). A failure only shows a toast and leaves the screen
 * open for another try.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.AppEventDispatcher;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.bean.AccountInfo;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imkit.RongIM;

/**
 * Sign-in of a main account with account and password. A screen that asked for a result gets
 * RESULT_OK; otherwise the home screen opens.
 */
public class LoginActivity extends IActivity {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_login);
        accountEdit = (EditText) findViewById(R.id.login_account);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Read at every tap rather than once, so an override such as BeautyLoginActivity's takes
     * effect.
     */
    protected String loginUrl() {
        return ServerUrls.buildApiUrl("login");
    }

    protected void startHome() {
        MainActivity.start(this);
    }

    private void login() {
        // The account is trimmed of spaces at both ends, but the password is sent exactly as
        // typed.
        new LoginRequest(loginUrl(), accountEdit.getText().toString().trim(), passwordEdit.getText().toString(),
                new BaseJsonRequest.SimpleCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo account) {
                        // The account is handed to AccountManager before the IM connect and before
                        // any next screen opens.
                        AccountManager.getInstance().login(account);
                        RongIM.connect(account.getRong_token(), AppEventDispatcher.getConnectCallback());
                        // getCallingActivity is non-null only when this screen was opened with
                        // startActivityForResult. ProfileDialog opens it with plain startActivity,
                        // so a sign-in started from that card goes on to the home screen.
                        if (getCallingActivity() != null) {
                            setResult(RESULT_OK, new Intent());
                        } else {
                            startHome();
                        }
                        // Reached on both branches, so the sign-in screen never stays on the back
                        // stack after a success.
                        finish();
                    }

                    @Override
                    public void onFailure(RequestError requestError) {
                        ToastUtils.show(requestError);
                    }
                }).post();
    }
}
