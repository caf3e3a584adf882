/*
 * Binds a list of visited-profile entries into pager item views, showing each entry's avatar,
 * nickname, city, age/height/job tags and friend purpose. Content depends on the account's VIP
 * status, read at bind time. Non-VIP users get a masked avatar and a nickname cut down to its
 * first character plus asterisks, and tapping an item opens a VIP prompt instead of the profile.
 * Each bound view stores its position in its holder and is recorded in a position-to-view map,
 * which the click listener and getViews callers read back.
 */
package com.zenvidor.hongyan.android.function.detail.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.component.CustomBasePagerAdapter;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.common.MessageDialog;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.detail.bean.BeautyVisitedBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.GirlInfoTagLayout;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访问过的女神列表适配器
 */
public class BeautyVisitedListAdapter extends CustomBasePagerAdapter {

    private Context context;
    private List<BeautyVisitedBean> beautyList;
    /**
     * Last view bound for each position; bindView overwrites the entry when a position is rebound,
     * and getViews hands out this same map.
     */
    private Map<Integer,View> views;

    public BeautyVisitedListAdapter(Context context){
        this.context = context;
        views = new HashMap<>();
    }


    /**
     * Must be called before the adapter is asked for its count or items, since getCount and
     * bindView read this list directly.
     */
    public void setBeautyList(List<BeautyVisitedBean> beautyList) {
        this.beautyList = beautyList;
    }

    public Map<Integer, View> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return beautyList.size() > 0 ? beautyList.size() : 0;
    }

    @Override
    public View bindView(int position,View convertView, ViewGroup parent) {

        View view = convertView;
        BeautyViewHolder holder;

        BeautyVisitedBean visitedBean = beautyList.get(position);

        // A null convertView means a fresh item, so the layout is inflated and a holder is
        // attached as its tag; otherwise the holder stored on the recycled view is reused.
        if (view == null){

            view = LayoutInflater.from(context).inflate(R.layout.item_beauty_visited, null);

            holder = new BeautyViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (BeautyViewHolder) view.getTag();
        }

        if (!AccountManager.getInstance().getAccount().isVip()){
            ImageLoader.getInstance().displayMaskedImage(visitedBean.getHeader(),holder.headImage,8);
            // Non-VIP nickname masking keeps the first character and replaces the rest with
            // asterisks, capped at four: "Alice" becomes "A****" and "Bob" becomes "B**". A
            // one-character name matches no case and shows just that character.
            if (visitedBean.getNickname().length()>=5){
                String nickName = visitedBean.getNickname().substring(0,1)+ "****";
                holder.nicknameText.setText(nickName);
            }else {
                String nickName = visitedBean.getNickname().substring(0,1);
                switch (visitedBean.getNickname().length()){
                    case 2:
                        nickName +="*";
                        break;
                    case 3:
                        nickName +="**";
                        break;
                    case 4:
                        nickName +="***";
                        break;

                }
                holder.nicknameText.setText(nickName);
            }
        }else{
            ImageLoader.getInstance().displayImage(visitedBean.getHeader(), holder.headImage);
            holder.nicknameText.setText(visitedBean.getNickname());
        }

        holder.cityText.setText(visitedBean.getCity());
        // The fourth tag argument is passed as null, so only age, height and job are supplied.
        holder.tagLayout.setTags(String.valueOf(visitedBean.getAge()), String.valueOf(visitedBean.getHeight()), visitedBean.getJob(),null);
        holder.purposeText.setText(context.getString(R.string.str_friend_purpose,visitedBean.getJiaoyoumudi()));

        // The holder keeps the position, which itemClickListener reads back.
        holder.position = position;
        // On API 17 and below the parent is given full-screen-width params. Above that, the item
        // view takes the parent's existing LayoutParams object with its width set to two thirds of
        // the screen, e.g. 1080 - 360 = 720 px.
        if (Build.VERSION.SDK_INT <= 17) {
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.width = DensityUtils.screenWidth;
            parent.setLayoutParams(mParams);
        } else {
            ViewGroup.LayoutParams mParams = parent.getLayoutParams();
            mParams.width = DensityUtils.screenWidth - DensityUtils.screenWidth / 3;
            view.setLayoutParams(mParams);
        }
        views.put(position,view);

        // All items share one listener, which tells them apart by the position kept in each view's
        // holder.
        view.setOnClickListener(itemClickListener);
        return view;
    }

    /**
     * Builds a two-button dialog: cancel only closes it, while the positive button opens the
     * purchase screen and then closes the dialog.
     */
    private void showOpenVipDialog(String msg){

        final MessageDialog dialog = new MessageDialog(context);

        dialog.setMessage(msg);

        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                dialog.dismiss();

            }

        });

        dialog.setPositiveButton(R.string.title_open_vip, new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                PurchaseActivity.start(context, 0, 32);
                dialog.dismiss();

            }

        });

        dialog.show();

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // VIP status is checked again at click time, so a user who became VIP after the view
            // was bound goes straight to the profile.
            if (!AccountManager.getInstance().getAccount().isVip()){
                showOpenVipDialog(context.getString(R.string.msg_beauty_visited_open_vip));
            }else{
                // Relies on the position the holder got in bindView.
                int i = ((BeautyViewHolder) view.getTag()).position;
                GirlDetailActivity.start(context,beautyList.get(i).getBeauty_uid());
            }
        }
    };

    /**
     * Caches the item's child views so recycled views skip the findViewById lookups; position is
     * rewritten on every bind.
     */
    public class BeautyViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImage;
        private TextView nicknameText;
        private TextView cityText;
        private GirlInfoTagLayout tagLayout;
        private TextView purposeText;
        private int position;

        public BeautyViewHolder(View itemView) {
            super(itemView);

            headImage = (ImageView) itemView.findViewById(R.id.iv_beauty);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_name);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            tagLayout = (GirlInfoTagLayout) itemView.findViewById(R.id.tag_beauty);
            purposeText = (TextView) itemView.findViewById(R.id.tv_friend_purpose);
        }
    }

}
