/*
 * Draws rows for private conversations in the conversation list, in place of the kit's default
 * private provider. Callers push extra data through setUserInfoData, setLiveAndLevelData and
 * setBeautyLevelData, which merge entries into maps that persist across binds. The two level
 * setters also refresh userRole from the account and ask the adapter to redraw. bindView then
 * looks up the target's user info to pick the title and certified badge, and fills time, draft or
 * content text, the unread count and a send-status icon. Entries are only added or overwritten,
 * never removed.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.adapter.HongyanConversationAdapter;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.bean.ImBeautyLevel;
import com.zenvidor.hongyan.android.function.message.bean.LiveAndLevelBean;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

@ConversationProviderTag(conversationType = "private",  portraitPosition = 1 )
public class PrivateConversationProvider2 extends PrivateConversationProvider {


    /**
     * These maps accumulate across calls, so an update for one target leaves other targets'
     * entries intact.
     */
    private HashMap<String ,LiveAndLevelBean> liveAndLevelMap=new HashMap<>();
    private HashMap<String, ImBeautyLevel> beautyLevelMap=new HashMap<>();
    private HashMap<String, HongyanImUserInfo> userInfoMap=new HashMap<>();

    /**
     * The account role is cached by the level setters and read by bindView, so it stays at the int
     * default 0 until one of them runs.
     */
    private int userRole;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {

        View view = LayoutInflater.from(context).inflate(R.layout.im_base_private_conversation_item, null);
        PrivateConversationViewHolder privateConversationViewHolder = new PrivateConversationViewHolder();
        privateConversationViewHolder.titleView = (TextView) view.findViewById(R.id.rc_conversation_title);
        privateConversationViewHolder.timeView = (TextView) view.findViewById(R.id.rc_conversation_time);
        privateConversationViewHolder.contentView = (TextView) view.findViewById(R.id.rc_conversation_content);
        privateConversationViewHolder.unreadCountView = (TextView) view.findViewById(R.id.unread_message_count_tv);
        privateConversationViewHolder.certifiedNameView = (TextView) view.findViewById(R.id.certified_name);
        view.setTag(privateConversationViewHolder);
        return  view;
    }

    public void setLiveAndLevelData(Map<String ,LiveAndLevelBean> liveAndLevelMap, HongyanConversationAdapter hongyanConversationAdapter) {

        userRole=AccountManager.getInstance().getAccount().getRole();
        // userRole is refreshed even for empty input. Null or empty input changes nothing else and
        // skips the redraw; otherwise entries are merged, overwriting existing keys, and the
        // adapter redraws all rows.
        if(liveAndLevelMap!=null&&liveAndLevelMap.size()>0){
            for( Map.Entry<String ,LiveAndLevelBean> liveAndLevelBeanEntry:liveAndLevelMap.entrySet() ){
                this.liveAndLevelMap.put(liveAndLevelBeanEntry.getKey(), liveAndLevelBeanEntry.getValue());
            }
            hongyanConversationAdapter.notifyDataSetChanged();
        }
    }


    public void setUserInfoData(Map<String, HongyanImUserInfo> userInfoMap) {

        // Unlike the other setters, this one does not notify the adapter, so new names and badges
        // appear only when a bind is triggered some other way.
        if(userInfoMap!=null&&userInfoMap.size()>0){
            for( Map.Entry<String ,HongyanImUserInfo> userInfoEntry:userInfoMap.entrySet() ){
                this.userInfoMap.put(userInfoEntry.getKey(), userInfoEntry.getValue());
            }
        }
    }

    public void setBeautyLevelData(Map<String ,ImBeautyLevel> beautyLevelEntryList, HongyanConversationAdapter hongyanConversationAdapter) {
        userRole=AccountManager.getInstance().getAccount().getRole();
        if(beautyLevelEntryList!=null&&beautyLevelEntryList.size()>0){
            for( Map.Entry<String ,ImBeautyLevel> beautyLevelEntry:beautyLevelEntryList.entrySet() ){
                this.beautyLevelMap.put(beautyLevelEntry.getKey(), beautyLevelEntry.getValue());
            }
            hongyanConversationAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void bindView(View view, int i, UIConversation uiConversation) {
        PrivateConversationViewHolder privateConversationViewHolder = (PrivateConversationViewHolder) view.getTag();
        // A null conversation clears only the title, time and content text; the badge, unread
        // count and icon keep whatever the view last showed.
        if (uiConversation == null) {
            privateConversationViewHolder.titleView.setText(null);
            privateConversationViewHolder.timeView.setText(null);
            privateConversationViewHolder.contentView.setText(null);
        }else{
            String targetId=uiConversation.getConversationTargetId();
            HongyanImUserInfo userInfo=findUserInfo(targetId);
            privateConversationViewHolder.titleView.setText(resolveTitle(userInfo,uiConversation));
            String date= RongDateUtils.getConversationListFormatDate(uiConversation.getUIConversationTime(),view.getContext());
            privateConversationViewHolder.timeView.setText(date);
            // A draft takes priority over the last message. It is shown after a coloured draft
            // label and " : ", with emoji spans applied by AndroidEmoji.ensure.
            if (!TextUtils.isEmpty(uiConversation.getDraft())) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(view.getContext().getString(R.string.rc_message_content_draft));
                spannableString.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.rc_draft_color)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString).append(" : ").append(uiConversation.getDraft());
                AndroidEmoji.ensure(spannableStringBuilder);
                privateConversationViewHolder.contentView.setText(spannableStringBuilder);
            }else if("1000".equals(targetId)){
                CharSequence str=TextFormatUtils.format(view.getContext(), uiConversation.getConversationContent().toString());
                privateConversationViewHolder.contentView.setText(str);
            } else {
                privateConversationViewHolder.contentView.setText(uiConversation.getConversationContent());
            }

            // The badge shows only when user info exists and its certified name is non-empty; in
            // every other case it is hidden.
            if(userInfo!=null&&!TextUtils.isEmpty(userInfo.getCertifiedName())){
                privateConversationViewHolder.certifiedNameView.setVisibility(View.VISIBLE);
                privateConversationViewHolder.certifiedNameView.setText(userInfo.getCertifiedName());
            }else{
                privateConversationViewHolder.certifiedNameView.setVisibility(View.GONE);
            }
            //没有读取信息时隐藏未读数量
            if (uiConversation.getUnReadMessageCount() <= 0) {
                privateConversationViewHolder.unreadCountView.setVisibility(View.GONE);
            } else {
                //未读数量设置
                if (uiConversation.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
                    // Counts above 99 collapse to "99+", so 150 shows as 99+ and 42 as 42.
                    if (uiConversation.getUnReadMessageCount() > 99) {
                        privateConversationViewHolder.unreadCountView.setText("99+");
                    } else {
                        privateConversationViewHolder.unreadCountView.setText(Integer.toString(uiConversation.getUnReadMessageCount()));
                    }
                    // For role 0, a counted badge is hidden when the latest message content is a
                    // GiftMessage, even though its text was already set.
                    if(userRole==0&&uiConversation.getMessageContent() instanceof GiftMessage){
                        privateConversationViewHolder.unreadCountView.setVisibility(View.GONE);
                    }else{
                        privateConversationViewHolder.unreadCountView.setVisibility(View.VISIBLE);
                    }
                } else {
                    privateConversationViewHolder.unreadCountView.setVisibility(View.GONE);
                }
            }

            //错误消息图标
            ProviderTag tag = null;
            // The provider tag of the latest message's class decides whether a warning icon may
            // show. It stays null if the context or the content is missing, which suppresses the
            // icon.
            if (RongContext.getInstance() != null && uiConversation.getMessageContent() != null) {
                tag = RongContext.getInstance().getMessageProviderTag(uiConversation.getMessageContent().getClass());
            }
            Drawable drawable = null;
            // An icon is chosen only for FAILED or SENDING status when the tag allows warnings.
            // Every other path clears the compound drawables so that a reused row loses its old
            // icon.
            if (uiConversation.getSentStatus() != null && (uiConversation.getSentStatus().equals(Message.SentStatus.FAILED) || uiConversation.getSentStatus().equals(Message.SentStatus.SENDING)) &&
                    tag != null && tag.showWarning()) {
                // getDimension returns pixels as a float; the value is truncated to int and used
                // for both the width and the height of the icon bounds.
                int size = (int) view.getContext().getResources().getDimension(R.dimen.rc_message_send_status_image_size);
                if (uiConversation.getSentStatus().equals(Message.SentStatus.FAILED)) {
                    drawable = view.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (uiConversation.getSentStatus().equals(Message.SentStatus.SENDING)) {
                    drawable = view.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }
                // VoiceOrVideoChatMessage content never shows a status icon, even when it failed
                // or is still sending.
                if(uiConversation.getMessageContent() instanceof VoiceOrVideoChatMessage){
                    drawable=null;
                }
                if (drawable != null) {
                    // setCompoundDrawables needs explicit bounds, hence setBounds; the icon sits
                    // left of the text with 10px padding.
                    drawable.setBounds(0, 0, size, size);
                    privateConversationViewHolder.contentView.setCompoundDrawablePadding(10);
                    privateConversationViewHolder.contentView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    privateConversationViewHolder.contentView.setCompoundDrawables(null, null, null, null);
                }
            }else{
                privateConversationViewHolder.contentView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Uses the nickname from pushed user info and falls back to the kit's conversation title only
     * when no info exists for the target; a null nickname is still returned.
     */
    private String resolveTitle(HongyanImUserInfo hongyanImUserInfo, UIConversation uiConversation) {
        if(hongyanImUserInfo!=null){
            return hongyanImUserInfo.getNickname();
        }
        return uiConversation.getUIConversationTitle();
    }

    private HongyanImUserInfo findUserInfo(String targetId) {
        if(userInfoMap==null){
            return null;
        }
        // Returns null when the target was never pushed through setUserInfoData.
        return userInfoMap.get(targetId);
    }

    @Override
    public Spannable getSummary(UIConversation uiConversation) {
        // Returns null; the row content is built in bindView directly from the conversation.
        return null;
    }

    @Override
    public String getTitle(String s) {
        // Queries the kit's user cache twice; with no cached entry, the raw id itself becomes the
        // title.
        return  RongContext.getInstance().getUserInfoFromCache(s) == null ? s : RongContext.getInstance().getUserInfoFromCache(s).getName();
    }

    @Override
    public Uri getPortraitUri(String s) {
        // When no user is cached, there is no portrait URI.
        return RongContext.getInstance().getUserInfoFromCache(s) == null ? null : RongContext.getInstance().getUserInfoFromCache(s).getPortraitUri();
    }

    class PrivateConversationViewHolder{
        TextView titleView;
        TextView timeView;
        TextView contentView;
        TextView unreadCountView;
        TextView certifiedNameView;
    }
}
