/*
 * Handles user gestures in the IM kit's conversation screen. Portrait clicks in private chats open
 * a profile screen chosen by account role, and message clicks open image messages in a pager. Long
 * clicks on any message show a popup with copy and delete actions. Each callback's boolean tells
 * the kit whether the gesture was consumed; only onMessageClick on an image and onMessageLongClick
 * return true.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.message.ImPicturePagerActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class MessageBehaviorListener implements RongIM.ConversationBehaviorListener {
    @Override
    public boolean  onUserPortraitClick(final Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Navigation happens only in private conversations where the tapped user's id equals the
        // logged-in account's uid. Role 0 opens OtherUserActivity with the uid in the "uid" extra;
        // any other role opens GirlDetailActivity.
        String uid = userInfo.getUserId();
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            if (uid.equals(AccountManager.getInstance().getAccount().getUid())) {
                if (AccountManager.getInstance().getAccount().getRole() == 0) {
                    Intent intent = new Intent(context, OtherUserActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }else{
                    GirlDetailActivity.start(context,uid);
                }
            }
        }
        // False is returned even after navigating, so the gesture is not reported as consumed.
        return false;
    }

    @Override
    public boolean  onUserPortraitLongClick(final Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean  onMessageClick(final Context context, View view, Message message) {
        boolean flag=false;
        if(message.getContent() instanceof ImageMessage){
            Intent intent=new Intent(context,ImPicturePagerActivity.class);
            // The whole Message goes into the "message" extra, so the receiving screen must read
            // that key.
            intent.putExtra("message",message);
            context.startActivity(intent);
            flag=true;
        }
        return flag;
    }

    @Override
    public boolean  onMessageLinkClick(final Context context, String link) {
        return false;
    }


    @Override
    public boolean onMessageLongClick(Context context, final View v, final Message message) {
        showMessageMenu(context,v,message);
        // True marks the long click consumed, so the menu from showMessageMenu stands in for any
        // default handling.
        return true;
    }

    public void showMessageMenu(final Context context, final View v, final Message message){
        // 取消text的选中状态
        if (v instanceof TextView) {
            final TextView messageTb = (TextView) v;
            CharSequence charSequence = messageTb.getText();
            if (charSequence != null && charSequence instanceof Spannable) {
                Selection.removeSelection((Spannable) charSequence);
            }
        }

        View view=LayoutInflater.from(context).inflate(R.layout.message_popup_layout,null);
        Button copyBtn=(Button)view.findViewById(R.id.copy_btn);
        Button deleteBtn=(Button)view.findViewById(R.id.delete_btn);
        View splitLine=view.findViewById(R.id.split_line);

        // Copy applies only to TextMessage content, which the cast in the copy listener relies on.
        // For other types both the copy button and its divider are hidden, leaving delete alone.
        if(message.getContent() instanceof TextMessage){
            splitLine.setVisibility(View.VISIBLE);
            copyBtn.setVisibility(View.VISIBLE);
        }else{
            splitLine.setVisibility(View.GONE);
            copyBtn.setVisibility(View.GONE);
        }

        // The final true makes the window focusable; with the empty background drawable and the
        // outside-touchable flag, a tap outside dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The interceptor returns false, so touches pass through to the popup's own buttons.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location=new int[2];
        v.getLocationOnScreen(location);
        // NO_GRAVITY makes x and y absolute screen coordinates. The popup is placed above the
        // pressed view's top edge, 50dp higher, minus the window's height value.
        popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,location[0],location[1]-popupWindow.getHeight()-DensityUtils.dp2px(50));

        // Both listeners capture the popup, so each action closes it after running.
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(((TextMessage)message.getContent()).getContent());
                popupWindow.dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the message's local id with a null callback, so the result is not
                // observed here.
                RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{message.getMessageId()}, null);
                popupWindow.dismiss();
            }
        });

    }
}
