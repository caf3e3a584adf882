/*
 * Shows a full-width bottom sheet for a chat partner with report, block or unblock, and cancel
 * entries. The constructor inflates the layout and wires the listeners. showAt displays the sheet
 * at the bottom of the anchor's window and dims the activity, and dismiss restores full opacity.
 * Depending on canPullBlack, the block entry either opens a confirmation dialog whose confirm
 * button calls pullBlack, or sends the unblock request directly. Results are reported by toasts
 * and through the optional action listener. A successful block also posts a blacklist event,
 * removes the IM conversation and may finish the activity.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.detail.bean.BlacklistEvent;
import com.zenvidor.hongyan.android.function.detail.view.ReportActivity;
import com.zenvidor.hongyan.android.function.message.request.PullBlackRequest;
import com.zenvidor.hongyan.android.function.message.request.RemovePullBlackRequest;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.ConfirmDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class MorePopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView, anchorView;
    private String userId, source;
    public TextView cancelText, pullBlackText, reportText;
    private TextView handlePicTagText;
    /**
     * When true, a successful block finishes the host activity.
     */
    private boolean finishOnBlock;
    private PopupActionListener actionListener;
    private ConfirmDialog confirmDialog;
    private OnUserBlockedListener userBlockedListener;
    /**
     * Fixed at construction: true means the entry blocks the user after confirmation, false means
     * it unblocks without confirmation.
     */
    private boolean canPullBlack;

    public MorePopupWindow(Activity activity, String userId, String source, View anchorView, boolean finishOnBlock, boolean canPullBlack) {
        super(activity);
        this.activity = activity;
        this.userId = userId;
        this.source = source;
        this.anchorView = anchorView;
        this.finishOnBlock = finishOnBlock;
        this.canPullBlack = canPullBlack;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.more_popupwindow_layout, null);
        pullBlackText = (TextView) contentView.findViewById(R.id.pull_black_tv);
        reportText = (TextView) contentView.findViewById(R.id.report_tv);
        cancelText = (TextView) contentView.findViewById(R.id.tv_mine_info_cancel_logo);
        handlePicTagText = (TextView) contentView.findViewById(R.id.tv_handlepic_tag);

        // 设置popupWindow
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pullBlackText.setOnClickListener(menuClickListener);
        reportText.setOnClickListener(menuClickListener);
        setContentView(contentView);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(R.color.transparent_no_color)));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top marks where the visible sheet begins, and an up event above it
                // dismisses. For example, with headerTop 200, an up at y=150 dismisses and y=250
                // does not. Returning true consumes every touch that reaches the content view
                // itself.
                int headerTop = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < headerTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // When canPullBlack is false the label switches to the remove-blacklist string; otherwise
        // the layout's text stays.
        if (!this.canPullBlack) {
            pullBlackText.setText(R.string.str_remove_pull_black);
        }
    }

    public void showAt(Context context, View anchorView) {
        // The anchor only identifies the window. Bottom and horizontal-center gravity with zero
        // offsets pins the sheet to the bottom edge.
        this.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setWindowAlpha(0.4f);
    }

    /**
     * Changes the whole activity window's alpha: 0.4 dims it behind the sheet and 1.0 restores it.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity
                .getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Restoring opacity here means every close path (cancel, outside tap or menu choice)
        // undims the activity.
        setWindowAlpha(1.0f);
        super.dismiss();
    }

    private void removeBlacklist() {
        RemovePullBlackRequest request = new RemovePullBlackRequest(userId, new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer dataModel) {
                if (actionListener != null) {
                    actionListener.onUnblocked();
                }
                CustomerServiceHelper.showToast(ResUtils.getString(R.string.str_release_success));
            }

            @Override
            public void onFailure(RequestError error) {
                CustomerServiceHelper.showToast(ResUtils.getString(R.string.str_release_fail));
            }
        });
        // The unblock request is sent as a GET.
        request.get();
    }

    private void showPullBlackDialog() {
        // A new dialog is built on each call, and the field keeps the latest one so pullBlack can
        // close it after a successful block.
        confirmDialog = new ConfirmDialog(activity, suerBtnListener);
        confirmDialog.show();
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.report_tv:
                    reportUser();
                    dismiss();
                    break;
                case R.id.pull_black_tv:
                    // The popup is dismissed after either branch; the confirm dialog is already
                    // showing, and the unblock request carries on after the popup closes.
                    if (canPullBlack) {
                        showPullBlackDialog();
                    } else {
                        removeBlacklist();
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener suerBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the confirm button's id triggers the block; clicks from any other view are
                // ignored.
                case R.id.suer_btn:
                    pullBlack();
                    break;
                default:
                    break;
            }
        }
    };

    private void reportUser(){
        ReportActivity.start(activity,userId);
    }

    /**
     * 拉黑这个人，将对方拉入黑名单中
     */
    public void pullBlack() {
        // Copies the id into a final local so the success callback can hand it to the blocked-user
        // listener.
        final String blockedUserId = this.userId;
        PullBlackRequest request = new PullBlackRequest(userId, new BaseJsonRequest.SimpleCallback<Integer>() {
            @Override
            public void onSuccess(Integer dataModel) {
                CustomerServiceHelper.showToast(ResUtils.getString(R.string.str_lahei_success));
                BlacklistEvent event = new BlacklistEvent();
                event.type = 12;
                event.success = false;
                sfApplication.postEvent(event);
                confirmDialog.dismiss();
                // Removes the private conversation with this user from the IM client; the null
                // callback means the outcome is not checked.
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, null);
                // Finishing the activity does not stop the listeners below from being notified
                // afterwards.
                if (finishOnBlock) {
                    activity.finish();
                }
                if (actionListener != null) {
                    actionListener.onBlocked();
                }
                if (userBlockedListener != null) {
                    userBlockedListener.onBlockedUser(blockedUserId);
                }
            }

            @Override
            public void onFailure(RequestError error) {
                CustomerServiceHelper.showToast(ResUtils.getString(R.string.str_lahei_fail));
            }
        });
        request.get();
    }

    public void setActionListener(PopupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * onBlocked fires after a successful block, and onUnblocked after a successful unblock;
     * failures only show toasts.
     */
    public interface PopupActionListener {
        void onBlocked();

        void onUnblocked();
    }

    public interface OnUserBlockedListener{
        void onBlockedUser(String userId);
    }

}
