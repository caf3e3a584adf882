/*
 * Shows a dialog offering a free level-up gift for a chat partner. On confirmation it claims the
 * gift and sends a gift message into the private conversation. The constructor only stores the
 * target user, the upgrade gift and the gift details, while onCreate finds the views and binds the
 * clicks. The give button closes the dialog and sends GiveGiftRequest with the upgrade gift's key.
 * Only on success does it build and send the IM gift message; on failure it shows the server's
 * first error message.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.function.message.bean.UpdateHuiheNumBean;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.request.GiveGiftRequest;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 升级礼物领取弹窗
 */

public class UpgradeGiftDialog extends Dialog implements View.OnClickListener {
    private ImageView closeIcon;
    private TextView gradeText, levelText;
    private ImageView giftImage;
    private TextView giftNumText;
    private Button giveButton;

    /**
     * IM id of the user whose private conversation receives the gift message.
     */
    private String targetUserId;
    /**
     * Supplies both the request key and the gift count used in the message.
     */
    private UpdateHuiheNumBean.QinmiUpdateGift upgradeGift;
    private GiftBean gift;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog_layout);
        initViews();
        bindListeners();
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        gradeText = (TextView) findViewById(R.id.grade_tv);
        levelText = (TextView) findViewById(R.id.grade_tv_1);
        closeIcon = (ImageView) findViewById(R.id.close_ib);
        giftImage = (ImageView) findViewById(R.id.upgrade_gift_iv);
        giftNumText = (TextView) findViewById(R.id.gigt_num_tv);
        giveButton = (Button) findViewById(R.id.free_give_btn);
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        giveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                dismiss();
                break;
            case R.id.free_give_btn:
                giveGift();
                break;
            default:
                break;
        }
    }

    /**
     * 赠送升级礼物
     */
    private void giveGift() {
        // The dialog closes before the request, so the result arrives after it is gone and a
        // failure is shown only as a toast.
        dismiss();
        //调用赠送升级礼物接口，通知服务端赠送礼物给用户
        String key = upgradeGift.getKey();
        final GiveGiftRequest giveGiftRequest = new GiveGiftRequest(key, new BaseJsonRequest.SimpleCallback<String>() {

            @Override
            public void onSuccess(String s) {
                sendGiftMessage(gift);
            }

            @Override
            public void onFailure(RequestError error) {
                CustomerServiceHelper.showToast(error.getFirstMessage());
            }
        });
        giveGiftRequest.get();
    }

    private void sendGiftMessage(GiftBean gift) {
        // The count fills the content and reward strings and two count fields. For example, num 3
        // gives the count string "3" and the integer 3.
        int num = upgradeGift.getGift_num();
        String userName = AccountManager.getInstance().getUser().getNickname();
        String title = context.getString(R.string.gift_message_title);
        String content = context.getString(R.string.gift_message_content, gift.getName(), num);
        String valueStr = context.getString(R.string.gift_message_reward, num);
        String giftId = Integer.toString(gift.getId());
        // The push text is the sender's nickname, a colon and the gift tag string; it is passed as
        // both the push content and the push data.
        String pushContent = userName + ":" + context.getString(R.string.gift_tag);
        GiftMessage giftMessage = new GiftMessage(title, content, valueStr, "1",
                giftId, num + "", gift.getLargeGiftImage(), num, 0);
        // If there is no RongIM instance the message is skipped, even though the server request
        // already succeeded.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetUserId, giftMessage,
                    pushContent, pushContent, null, null);
        }
    }

    /**
     * Protected, so only subclasses or classes in this package can create the dialog.
     */
    protected UpgradeGiftDialog(Context context, String targetUserId, UpdateHuiheNumBean.QinmiUpdateGift upgradeGift, GiftBean gift) {
        super(context);
        this.context = context;
        this.targetUserId = targetUserId;
        this.upgradeGift = upgradeGift;
        this.gift = gift;
    }
}
