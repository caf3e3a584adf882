/*
 * Binds each audience member into item_live_enter_user as an avatar with a VIP mark and a border
 * value from the user's extension info, and registers the row with the base adapter's item click
 * binding for that user.
 */
package com.zenvidor.hongyan.android.function.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.BaseRecyclerAdapter;
import com.zenvidor.hongyan.android.function.live.bean.EnterUserBean;
import com.zenvidor.hongyan.android.view.HeaderView;

import java.util.List;

/**
 * A live room's audience, an avatar each; a tap hands the viewer to the item listener.
 */
public class EnterUserAdapter extends BaseRecyclerAdapter<EnterUserBean> {

    public EnterUserAdapter(Context context, List<EnterUserBean> users) {
        super(context, users);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_enter_user, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EnterUserBean user = getItem(position);
        HeaderView avatar = (HeaderView) holder.itemView.findViewById(R.id.avatar);
        avatar.setHeaderUrl(user.getHeader());
        avatar.setIsVip(user.isSvip());
        // A user without u_ext gets border -1; with one, the value is read through getBiankuang,
        // whose result must then be non-null.
        avatar.setBorder(0, user.getU_ext() != null ? user.getU_ext().getBiankuang().getUser_star_beauty_biankuang() : -1);
        // Rebound on every bind, so a recycled row reports the user it now shows.
        bindItemClick(holder.itemView, user);
    }
}
