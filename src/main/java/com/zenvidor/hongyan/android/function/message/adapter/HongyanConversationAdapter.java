/*
 * Binds rows of a conversation list, drawing avatar decoration from a local map of user info on
 * top of the content that the Rong IM kit's per-type conversation provider draws. Callers feed
 * user info through addUserInfos, which merges it into the map and refreshes the list. bindView
 * then looks up each row's target id in that map to pick the header image, VIP badge and border
 * frame. Rows whose target has no entry fall back to the conversation's own icon and an
 * undecorated avatar.
 */
package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.view.HeaderView;
import com.zenvidor.hongyan.android.view.swipelist.SwipeItemView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HongyanConversationAdapter
  extends ConversationListAdapter
{
  /**
   * Keyed by conversation target id; entries are only added or overwritten, never removed in this
   * class.
   */
  private HashMap<String, HongyanImUserInfo> userInfoMap;
  private Context context;
  
  public HongyanConversationAdapter(Context context)
  {
    super(context);
    this.context = context;
    this.userInfoMap = new HashMap();
  }
  
  /**
   * Copies every entry into the map, so an id already present takes the newer value; a null or
   * empty map changes nothing and skips the refresh.
   */
  public void addUserInfos(Map<String, HongyanImUserInfo> map)
  {
    if ((map != null) && (map.size() > 0))
    {
      Iterator<Map.Entry<String, HongyanImUserInfo>> iterator = map.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry<String, HongyanImUserInfo> entry = iterator.next();
        this.userInfoMap.put(entry.getKey(), entry.getValue());
      }
      notifyDataSetChanged();
    }
  }
  
  /**
   * Positions that are negative or at or past getCount are ignored instead of reaching the base
   * remove.
   */
  public void remove(int position)
  {
    if ((position >= 0) && (position < getCount())) {
      super.remove(position);
    }
  }
  
  /**
   * Caches the row's sub-views so bindView avoids repeated lookups; newView stores it as the row
   * view's tag.
   */
  class ConversationViewHolder
  {
    HeaderView avatarView;
    View conversationItem;
    View secondaryItem;
    ProviderContainerView contentContainer;
    
    ConversationViewHolder() {}
  }
  
  protected View newView(Context context, int position, ViewGroup group)
  {
    // Inflating against the parent with attach set to false gives the row the parent's layout
    // params while leaving attachment to the list.
    View itemView = LayoutInflater.from(group.getContext()).inflate(R.layout.im_conversation_item_layout, group, false);
    ConversationViewHolder holder = new ConversationViewHolder();
    holder.conversationItem = findViewById(itemView, R.id.rc_item_conversation);
    holder.secondaryItem = findViewById(itemView, R.id.rc_item1);
    holder.avatarView = ((HeaderView)findViewById(itemView, R.id.rc_left));
    holder.contentContainer = ((ProviderContainerView)findViewById(itemView, R.id.rc_content));
    itemView.setTag(holder);
    return itemView;
  }
  
  protected void bindView(View view, int position, UIConversation conversation)
  {
    ConversationViewHolder holder = (ConversationViewHolder)view.getTag();
    // A row wrapped in a SwipeItemView carries no tag itself, so the holder is taken from its
    // inner content view; any other untagged view leaves holder null and the row is skipped.
    if (holder == null) {
      if ((view instanceof SwipeItemView)) {
        holder = (ConversationViewHolder)((SwipeItemView)view).getContentView().getTag();
      }
    }
    if ((conversation != null) && (holder != null))
    {
      // The conversation type's name selects the kit's provider, which inflates and fills the main
      // content area before the avatar is decorated.
      IContainerItemProvider.ConversationProvider provider = RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName());
      
      View content = holder.contentContainer.inflate(provider);
      provider.bindView(content, position, conversation);
      

      HongyanImUserInfo userInfo = findUserInfo(conversation.getConversationTargetId());
      // The header prefers the stored user info and falls back to the conversation icon; with
      // neither, null is passed to the avatar.
      String headerUrl = userInfo == null ? null : userInfo.getHeader();
      if ((headerUrl == null) && (conversation.getIconUrl() != null)) {
        headerUrl = conversation.getIconUrl().toString();
      }
      holder.avatarView.setHeaderUrl(headerUrl);
      // Every branch sets both VIP and border so a recycled row never keeps the previous
      // conversation's decoration; role 0 takes the user-star frame, role 1 the beauty-star frame,
      // and any other role or missing ext info gets -1, -1.
      if (userInfo != null)
      {
        holder.avatarView.setIsVip(userInfo.getSvip() == 1);
        ExtInfo extInfo = userInfo.getU_ext();
        if (extInfo != null)
        {
          if (userInfo.getRole() == 0) {
            holder.avatarView.setBorderFrame(userInfo.getRole(), extInfo.getBiankuang().getUser_star_beauty_biankuang());
          } else if (userInfo.getRole() == 1) {
            holder.avatarView.setBorderFrame(userInfo.getRole(), extInfo.getBiankuang().getBeauty_star_beauty_biankuang());
          } else {
            holder.avatarView.setBorderFrame(-1, -1);
          }
        }
        else {
          holder.avatarView.setBorderFrame(-1, -1);
        }
      }
      else
      {
        holder.avatarView.setIsVip(false);
        holder.avatarView.setBorderFrame(-1, -1);
      }
      // System conversations never show the VIP badge, even when stored user info marks the target
      // as VIP; this runs after the branch above so it wins.
      if (conversation.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
        holder.avatarView.setIsVip(false);
      }
    }
  }
  
  /**
   * Returns null when the target id has no entry, which sends bindView down its icon-URL fallback.
   */
  private HongyanImUserInfo findUserInfo(String targetId)
  {
    if (this.userInfoMap == null) {
      return null;
    }
    return this.userInfoMap.get(targetId);
  }
}
