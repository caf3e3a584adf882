/*
 * Renders each chat message row: a Rong IM kit provider, chosen by message content class or
 * replaced by the evaluation provider for qualifying customer-service text, fills the bubble, and
 * the adapter arranges avatars, alignment, send status, sender name and a time label around it.
 * newView inflates rows and caches their views in a MessageViewHolder, then bindView passes each
 * to bindMessageView. The right avatar shows the signed-in account, whose border and VIP flag are
 * read once in the constructor; the left avatar shows the target user set through setUserInfo.
 * Content clicks go first to the kit's conversation behavior listener and otherwise to the
 * provider.
 */
package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.view.HeaderView;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.BaseAdapter;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class HongyanMessageAdapter
  extends BaseAdapter
{
  /**
   * Together with evaluateAllowed, gates shouldShowEvaluate; setEvaluateEnabled is the only place
   * this class changes it.
   */
  boolean evaluateEnabled = false;
  boolean evaluateAllowed = true;
  /**
   * Whether the most recently inflated row's layout hides the time label; when true,
   * bindMessageView leaves time visibility alone.
   */
  private boolean timeHidden = false;
  MessageListAdapter.OnItemHandlerListener itemHandlerListener;
  private boolean isVip = false;
  /**
   * Border id of the signed-in account, applied to the right avatar with role 0.
   */
  private int biankuang;
  Drawable defaultHeader;
  Context context;
  /**
   * Holds the content view from the most recent bind only.
   */
  View providerView;
  LayoutInflater inflater;
  private HongyanImUserInfo targetUserInfo;
  
  protected void bindView(View v, int position, Object data)
  {
    bindMessageView(v, position, (UIMessage)data);
  }
  
  public HongyanMessageAdapter(Context context)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
    this.defaultHeader = this.context.getResources().getDrawable(R.drawable.default_header);
    
    // Border and VIP status are read once here, so later account changes reach the right avatar
    // only through a new adapter; the header URL, by contrast, is read on every bind.
    this.biankuang = AccountManager.getInstance().getCurrentUser().getBiankuang();
    this.isVip = AccountManager.getInstance().getCurrentUser().isVip();
  }
  
  public void setItemHandlerListener(MessageListAdapter.OnItemHandlerListener listener)
  {
    this.itemHandlerListener = listener;
  }
  
  /**
   * Uses the message id as the row id, or -1 when the position has no item.
   */
  public long getItemId(int position)
  {
    UIMessage data = (UIMessage)getItem(position);
    return data == null ? -1L : data.getMessageId();
  }
  
  /**
   * Refreshes all rows because the left avatar, its border and its click target all come from this
   * user info.
   */
  public void setUserInfo(HongyanImUserInfo targetUserInfo)
  {
    this.targetUserInfo = targetUserInfo;
    notifyDataSetChanged();
  }
  
  /**
   * Ignores indexes outside 0 to getCount minus one.
   */
  public void remove(int index)
  {
    if ((index >= 0) && (index < getCount())) {
      super.remove(index);
    }
  }
  
  class MessageViewHolder
  {
    TextView nameView;
    ViewGroup layoutContainer;
    HeaderView leftAvatar;
    HeaderView rightAvatar;
    ProviderContainerView contentContainer;
    ProgressBar sendingProgress;
    ImageView warningIcon;
    TextView timeView;
    TextView statusView;
    
    MessageViewHolder() {}
  }
  
  protected View newView(Context context, int position, ViewGroup group)
  {
    // Inflated with no parent, so layout params declared on the XML root are not generated for the
    // row.
    View result = this.inflater.inflate(R.layout.im_message_item, null);
    
    MessageViewHolder holder = new MessageViewHolder();
    holder.leftAvatar = ((HeaderView)findViewById(result, R.id.rc_left));
    holder.rightAvatar = ((HeaderView)findViewById(result, R.id.rc_right));
    holder.nameView = ((TextView)findViewById(result, R.id.rc_title));
    holder.contentContainer = ((ProviderContainerView)findViewById(result, R.id.rc_content));
    holder.layoutContainer = ((ViewGroup)findViewById(result, R.id.rc_layout));
    holder.sendingProgress = ((ProgressBar)findViewById(result, R.id.rc_progress));
    holder.warningIcon = ((ImageView)findViewById(result, R.id.rc_warning));
    holder.timeView = ((TextView)findViewById(result, R.id.rc_time));
    holder.statusView = ((TextView)findViewById(result, R.id.rc_sent_status));
    // The flag records whether a freshly inflated layout hides the time label by
    // default. It is read from each new view, so it follows the layout resource rather than any
    // later binding.
    if (holder.timeView.getVisibility() == View.GONE) {
      this.timeHidden = true;
    } else {
      this.timeHidden = false;
    }
    result.setTag(holder);
    return result;
  }
  
  /**
   * True only for a received, non-history customer-service text message whose extra JSON has
   * non-empty robotEva and sid values while both evaluate flags are set. Example: a live received
   * message with extra {"robotEva":"x","sid":"7"} and evaluation enabled returns true, while
   * missing extra, malformed JSON or an absent key returns false.
   */
  private boolean shouldShowEvaluate(UIMessage message)
  {
    String content = "";
    String tid = "";
    if (message.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE))
    {
      if ((message.getContent() instanceof TextMessage))
      {
        TextMessage textMessage = (TextMessage)message.getContent();
        String extraStr = textMessage.getExtra();
        if (TextUtils.isEmpty(extraStr)) {
          return false;
        }
        try
        {
          // optString yields an empty string for a missing key, and a parse failure leaves both
          // values empty, so either case ends in false below.
          JSONObject extra = new JSONObject(extraStr);
          content = extra.optString("robotEva");
          tid = extra.optString("sid");
        }
        catch (JSONException ignored) {}
      }
      if ((message.getMessageDirection() == Message.MessageDirection.RECEIVE) && ((message.getContent() instanceof TextMessage)) && (this.evaluateEnabled) && (this.evaluateAllowed) && (!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(tid)) && (!message.getIsHistoryMessage())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Expects v to come from newView so its tag is a MessageViewHolder. Visibility, alignment,
   * listeners and avatar decoration are set on each bind because rows are recycled across
   * messages; when no ProviderTag is found only the content is rebound.
   */
  protected void bindMessageView(View v, final int position, final UIMessage message)
  {
    MessageViewHolder holder = (MessageViewHolder)v.getTag();
    IContainerItemProvider.MessageProvider content = null;
    // The evaluation provider overrides the normal template whenever shouldShowEvaluate accepts
    // the message.
    if (shouldShowEvaluate(message))
    {
      content = RongContext.getInstance().getEvaluateProvider();
    }
    else if ((RongContext.getInstance() != null) && (message != null) && (message.getContent() != null))
    {
      content = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
      // With no template registered for the content class, the row is left as it was and nothing
      // else is bound.
      if (content == null)
      {
        RLog.e("MessageListAdapter", message.getObjectName() + " message provider not found !");
        return;
      }
    }
    else
    {
      RLog.e("MessageListAdapter", "Message is null !");
      return;
    }
    // The container inflates the provider's view and the provider fills it before any layout
    // decisions are made.
    View contentView = holder.contentContainer.inflate(content);
    
    content.bindView(contentView, position, message);
    
    this.providerView = contentView;
    ProviderTag tag = RongContext.getInstance().getMessageProviderTag(message.getContent().getClass());
    // Without a tag only a log line is written; visibility, listeners, avatars and time are not
    // updated for this row.
    if (tag == null)
    {
      RLog.e("MessageListAdapter", "Can not find ProviderTag for " + message.getObjectName());
    }
    else
    {
      // A hidden tag collapses content, time, name and both avatars; the direction branch below
      // can still make an avatar visible again when the tag shows portraits.
      if (tag.hide())
      {
        holder.contentContainer.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.GONE);
        holder.leftAvatar.setVisibility(View.GONE);
        holder.rightAvatar.setVisibility(View.GONE);
      }
      else
      {
        holder.contentContainer.setVisibility(View.VISIBLE);
      }
      // Sent messages put the portrait on the right, align the bubble right and show send-status
      // indicators.
      if (message.getMessageDirection() == Message.MessageDirection.SEND)
      {
        if (tag.showPortrait())
        {
          holder.rightAvatar.setVisibility(View.VISIBLE);
          holder.leftAvatar.setVisibility(View.GONE);
        }
        else
        {
          holder.leftAvatar.setVisibility(View.GONE);
          holder.rightAvatar.setVisibility(View.GONE);
        }
        // Centred rows also get a transparent background.
        if (!tag.centerInHorizontal())
        {
          setLayoutGravity(holder.layoutContainer, Gravity.RIGHT);
          holder.contentContainer.containerViewRight();
          holder.nameView.setGravity(Gravity.RIGHT);
        }
        else
        {
          setLayoutGravity(holder.layoutContainer, Gravity.CENTER);
          holder.contentContainer.containerViewCenter();
          holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
          holder.contentContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        boolean readReceiptRequested = false;
        try
        {
          // A missing rc_read_receipt resource is logged and treated as false.
          readReceiptRequested = this.context.getResources().getBoolean(R.bool.rc_read_receipt);
        }
        catch (Resources.NotFoundException e)
        {
          RLog.e("MessageListAdapter", "rc_read_receipt not configure in rc_config.xml");
          
          e.printStackTrace();
        }
        // SENDING shows the spinner only if the tag allows progress; FAILED shows the warning
        // icon; SENT, READ and any other status show neither.
        if (message.getSentStatus() == Message.SentStatus.SENDING)
        {
          if (tag.showProgress()) {
            holder.sendingProgress.setVisibility(View.VISIBLE);
          } else {
            holder.sendingProgress.setVisibility(View.GONE);
          }
          holder.warningIcon.setVisibility(View.GONE);
        }
        else if (message.getSentStatus() == Message.SentStatus.FAILED)
        {
          holder.sendingProgress.setVisibility(View.GONE);
          holder.warningIcon.setVisibility(View.VISIBLE);
        }
        else if (message.getSentStatus() == Message.SentStatus.SENT)
        {
          holder.sendingProgress.setVisibility(View.GONE);
          holder.warningIcon.setVisibility(View.GONE);
        }
        else if ((readReceiptRequested) && (message.getSentStatus() == Message.SentStatus.READ))
        {
          holder.sendingProgress.setVisibility(View.GONE);
          holder.warningIcon.setVisibility(View.GONE);
          
          message.getMessage().getContent();
        }
        else
        {
          holder.sendingProgress.setVisibility(View.GONE);
          holder.warningIcon.setVisibility(View.GONE);
        }
        holder.nameView.setVisibility(View.GONE);
        
        // Hands the tap to the behavior listener with the cached sender info, or an id-only
        // UserInfo when the cache has none; an empty sender id passes null, and without a listener
        // the tap does nothing.
        holder.rightAvatar.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            if (RongContext.getInstance().getConversationBehaviorListener() != null)
            {
              UserInfo info = null;
              if (!TextUtils.isEmpty(message.getSenderUserId()))
              {
                info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                if (info == null) {
                  info = new UserInfo(message.getSenderUserId(), null, null);
                }
              }
              RongContext.getInstance().getConversationBehaviorListener().onUserPortraitClick(HongyanMessageAdapter.this.context, 
                message.getConversationType(), info);
            }
          }
        });
        // Returns true, consuming the long press, when no listener is installed; otherwise returns
        // the listener's answer.
        holder.rightAvatar.setOnLongClickListener(new View.OnLongClickListener()
        {
          public boolean onLongClick(View v)
          {
            boolean result = true;
            if (RongContext.getInstance().getConversationBehaviorListener() != null)
            {
              UserInfo info = null;
              if (!TextUtils.isEmpty(message.getSenderUserId()))
              {
                info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                if (info == null) {
                  info = new UserInfo(message.getSenderUserId(), null, null);
                }
              }
              result = RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(HongyanMessageAdapter.this.context, 
                message.getConversationType(), info);
            }
            return result;
          }
        });
        // Applied after the status checks so tags that disallow warnings hide the icon even for
        // FAILED messages.
        if (!tag.showWarning()) {
          holder.warningIcon.setVisibility(View.GONE);
        }
      }
      else
      {
        // Received messages mirror the send case: portrait on the left, and neither progress nor
        // warning shown.
        if (tag.showPortrait())
        {
          holder.rightAvatar.setVisibility(View.GONE);
          holder.leftAvatar.setVisibility(View.VISIBLE);
        }
        else
        {
          holder.leftAvatar.setVisibility(View.GONE);
          holder.rightAvatar.setVisibility(View.GONE);
        }
        // Received messages align to the left unless the tag centres them.
        if (!tag.centerInHorizontal())
        {
          setLayoutGravity(holder.layoutContainer, Gravity.LEFT);
          holder.contentContainer.containerViewLeft();
          holder.nameView.setGravity(Gravity.LEFT);
        }
        else
        {
          setLayoutGravity(holder.layoutContainer, Gravity.CENTER);
          holder.contentContainer.containerViewCenter();
          holder.nameView.setGravity(Gravity.CENTER_HORIZONTAL);
          holder.contentContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.sendingProgress.setVisibility(View.GONE);
        holder.warningIcon.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.VISIBLE);
        // Sender names are hidden in private chats, public-service chats and rows without a
        // portrait; other types resolve a name in the branches below.
        if ((message.getConversationType() == Conversation.ConversationType.PRIVATE) || 
          (!tag.showPortrait()) || 
          (message.getConversationType() == Conversation.ConversationType.PUBLIC_SERVICE) || 
          (message.getConversationType() == Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
          holder.nameView.setVisibility(View.GONE);
        } else if ((message.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE)) && 
          (message.getUserInfo() != null) && (message.getMessageDirection().equals(Message.MessageDirection.RECEIVE))) {
          // Received customer-service messages carry their own user info, whose name is shown
          // directly.
          UserInfo user = message.getUserInfo();
          holder.nameView.setText(user.getName());
        } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
          GroupUserInfo group = RongUserInfoManager.getInstance().getGroupUserInfo(message.getTargetId(), message.getSenderUserId());
          if (group != null)
          {
            holder.nameView.setText(group.getNickname());
          }
          else
          {
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            if (info == null) {
              holder.nameView.setText(message.getSenderUserId());
            } else {
              holder.nameView.setText(info.getName());
            }
          }
        }
        else
        {
          // Remaining types use the cached user name, or the sender id when the cache has no
          // entry.
          UserInfo info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
          if (info == null) {
            holder.nameView.setText(message.getSenderUserId());
          } else {
            holder.nameView.setText(info.getName());
          }
        }
        // Opens the target's profile using targetUserInfo's id rather than the message sender:
        // role 0 starts OtherUserActivity with the id under "uid", role 1 starts
        // GirlDetailActivity, and other roles, absent target info or an empty sender id do
        // nothing.
        holder.leftAvatar.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            if ((HongyanMessageAdapter.this.targetUserInfo != null) && 
              (!TextUtils.isEmpty(message.getSenderUserId()))) {
              if (HongyanMessageAdapter.this.targetUserInfo.getRole() == 0)
              {
                Intent intent = new Intent(HongyanMessageAdapter.this.context, OtherUserActivity.class);
                intent.putExtra("uid", HongyanMessageAdapter.this.targetUserInfo.getUserId());
                HongyanMessageAdapter.this.context.startActivity(intent);
              }
              else if (HongyanMessageAdapter.this.targetUserInfo.getRole() == 1)
              {
                GirlDetailActivity.start(HongyanMessageAdapter.this.context, HongyanMessageAdapter.this.targetUserInfo.getUserId());
              }
            }
          }
        });
      }
      // Registered for both directions; returns false when no behavior listener is installed, so
      // the press is not consumed, unlike the right avatar's default of true.
      holder.leftAvatar.setOnLongClickListener(new View.OnLongClickListener()
      {
        public boolean onLongClick(View v)
        {
          boolean result = false;
          if (RongContext.getInstance().getConversationBehaviorListener() != null)
          {
            UserInfo info = null;
            if (!TextUtils.isEmpty(message.getSenderUserId()))
            {
              info = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
              if (info == null) {
                info = new UserInfo(message.getSenderUserId(), null, null);
              }
            }
            result = RongContext.getInstance().getConversationBehaviorListener().onUserPortraitLongClick(HongyanMessageAdapter.this.context, 
              message.getConversationType(), info);
          }
          return result;
        }
      });
      // Only a visible avatar is decorated; the right one gets role 0 with the account's border,
      // its VIP flag and its current header.
      if (holder.rightAvatar.getVisibility() == View.VISIBLE)
      {
        holder.rightAvatar.setBorderFrame(0, this.biankuang);
        holder.rightAvatar.setIsVip(this.isVip);
        holder.rightAvatar.setHeaderUrl(AccountManager.getInstance().getCurrentUser().getHeader());
      }
      else if ((holder.leftAvatar.getVisibility() == View.VISIBLE) && (this.targetUserInfo != null))
      {
        // The left avatar uses targetUserInfo: roles 0 and 1 pick different frames from its ext
        // info, and any other role or missing ext info gets -1, -1. With no target info the left
        // avatar keeps whatever it showed before.
        holder.leftAvatar.setIsVip(this.targetUserInfo.isVip());
        ExtInfo extInfo = this.targetUserInfo.getU_ext();
        if (extInfo != null)
        {
          if (this.targetUserInfo.getRole() == 0) {
            holder.leftAvatar.setBorderFrame(this.targetUserInfo.getRole(), extInfo.getBiankuang().getUser_star_beauty_biankuang());
          } else if (this.targetUserInfo.getRole() == 1) {
            holder.leftAvatar.setBorderFrame(this.targetUserInfo.getRole(), extInfo.getBiankuang().getBeauty_star_beauty_biankuang());
          } else {
            holder.leftAvatar.setBorderFrame(-1, -1);
          }
        }
        else {
          holder.leftAvatar.setBorderFrame(-1, -1);
        }
        holder.leftAvatar.setHeaderUrl(this.targetUserInfo.getHeader());
      }
      if (contentView != null)
      {
        // The click-time provider is looked up again with the same evaluation check used while
        // binding, so it matches the provider that drew the view.
        contentView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // The provider handles the click when the behavior listener does not consume it, or when
            // there is no listener.
            if (RongContext.getInstance().getConversationBehaviorListener() != null && !RongContext.getInstance().getConversationBehaviorListener().onMessageClick(HongyanMessageAdapter.this.context, v, message.getMessage()))
            {
              IContainerItemProvider.MessageProvider provider = null;
              if (HongyanMessageAdapter.this.shouldShowEvaluate(message)) {
                provider = RongContext.getInstance().getEvaluateProvider();
              } else {
                provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
              }
              if (provider != null) {
                provider.onItemClick(v, position, message.getContent(), message);
              }
            }
            else if (RongContext.getInstance().getConversationBehaviorListener() == null)
            {
              IContainerItemProvider.MessageProvider provider = null;
              if (HongyanMessageAdapter.this.shouldShowEvaluate(message)) {
                provider = RongContext.getInstance().getEvaluateProvider();
              } else {
                provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
              }
              if (provider != null) {
                provider.onItemClick(v, position, message.getContent(), message);
              }
            }
          }
        });
        // Always returns true; when the listener is missing or declines, the provider's long-click
        // handler runs.
        contentView.setOnLongClickListener(new View.OnLongClickListener()
        {
          public boolean onLongClick(View v)
          {
            if ((RongContext.getInstance().getConversationBehaviorListener() == null) || 
              (!RongContext.getInstance().getConversationBehaviorListener().onMessageLongClick(HongyanMessageAdapter.this.context, v, message.getMessage())))
            {
              IContainerItemProvider.MessageProvider provider = null;
              if (HongyanMessageAdapter.this.shouldShowEvaluate(message)) {
                provider = RongContext.getInstance().getEvaluateProvider();
              } else {
                provider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
              }
              if (provider != null) {
                provider.onItemLongClick(v, position, message.getContent(), message);
              }
            }
            return true;
          }
        });
      }
      // Warning taps go to the item handler listener, if set, with the position and underlying
      // message.
      holder.warningIcon.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          if (HongyanMessageAdapter.this.itemHandlerListener != null) {
            HongyanMessageAdapter.this.itemHandlerListener.onWarningViewClick(position, message.getMessage(), v);
          }
        }
      });
      // Time labels are hidden on hidden-tag rows, left untouched when the inflated layout hides
      // them, and otherwise shown only at position 0 or after a gap over 60000 ms from the
      // previous message. Example: previous at 1000000 and this at 1045000 gives 45000, so the
      // label hides; at 1061000 the gap is 61000 and it shows.
      if (tag.hide())
      {
        holder.timeView.setVisibility(View.GONE);
      }
      else if (!this.timeHidden)
      {
        String date = RongDateUtils.getConversationFormatDate(message.getSentTime(), contentView.getContext());
        
        holder.timeView.setText(date);
        if (position == 0)
        {
          holder.timeView.setVisibility(View.VISIBLE);
        }
        else
        {
          UIMessage pre = (UIMessage)getItem(position - 1);
          if (message.getSentTime() - pre.getSentTime() > 60000L) {
            holder.timeView.setVisibility(View.VISIBLE);
          } else {
            holder.timeView.setVisibility(View.GONE);
          }
        }
      }
    }
  }
  
  /**
   * Changes gravity in place on the existing params; the cast requires layoutContainer to carry
   * FrameLayout.LayoutParams, otherwise a ClassCastException is thrown.
   */
  private final void setLayoutGravity(View view, int gravity)
  {
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
    lp.gravity = gravity;
  }
  
  /**
   * Affects later binds only; rows already on screen change when they are rebound.
   */
  public void setEvaluateEnabled(boolean enabled)
  {
    this.evaluateEnabled = enabled;
  }
}
