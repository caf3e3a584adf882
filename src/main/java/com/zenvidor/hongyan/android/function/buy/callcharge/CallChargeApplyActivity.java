/*
 * Loads the user's bound mobile number as soon as the screen is created. When it arrives, the
 * field shows it read-only and the isBound flag is set. The apply button reads that flag: when
 * true it posts a PhoneChargeApplyRequest and toasts the server's message or first error,
 * otherwise it opens a dialog whose only button dismisses it. The lookup is asynchronous, so a tap
 * before it returns behaves as if no number is bound.
 */
package com.zenvidor.hongyan.android.function.buy.callcharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.account.request.BoundMobileRequest;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * Lets a user with a bound mobile number apply for call charge.
 */
public class CallChargeApplyActivity extends SystemBarTintActivity {

    private Button btnApply;
    private EditText etMobile;

    /**
     * Starts false and becomes true only when BoundMobileRequest succeeds, so the bind prompt
     * shows until then. A failed lookup sets it back to false.
     */
    private boolean isBound = false;

    /**
     * Launches the screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CallChargeApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_charge_apply);
        // Views must be bound before the lookup starts, because its success callback writes into
        // etMobile.
        initViews();
        loadBoundMobile();
    }

    private void initViews() {
        SimpleActionBar titleBar = (SimpleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.title_callcharge_apply));
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etMobile = (EditText) findViewById(R.id.et_mobile);

        btnApply = (Button) findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBound) {
                    submitApply();
                } else {
                    // Declared final so the confirm listener below can dismiss this same dialog
                    // instance.
                    final MessageDialog dialog = new MessageDialog(CallChargeApplyActivity.this);
                    dialog.setTitle(R.string.title_bindphone);
                    dialog.setMessage(R.string.msg_goto_bind_mobile);
                    dialog.setConfirmButton(R.string.str_ikown, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void loadBoundMobile() {
        new BoundMobileRequest(new BaseJsonRequest.SimpleCallback<String>() {
            @Override
            public void onSuccess(String mobile) {
                etMobile.setText(mobile);
                // Disabling the field keeps the shown number fixed. The apply request never reads
                // this field; its getParams returns null.
                etMobile.setEnabled(false);
                isBound = true;
            }

            @Override
            public void onFailure(RequestError error) {
                isBound = false;
            }
        }).post();
    }

    private void submitApply() {
        new PhoneChargeApplyRequest(new BaseJsonRequest.SimpleCallback<String>() {
            @Override
            public void onSuccess(String message) {
                // Skips the toast when parseMessage returned null, which happens only when the
                // response object itself is null.
                if (message != null) {
                    ToastUtils.show(message);
                }
            }

            @Override
            public void onFailure(RequestError error) {
                ToastUtils.show(error.getFirstMessage());
            }
        }).post();
    }
}
