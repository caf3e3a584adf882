/*
 * List adapter for the privilege entries shown on the VIP page. For each row it inflates
 * purchase_privilege_item, loads the entry's icon URL through ImageLoader, and sets its title and
 * text. It keeps a reference to the list passed in rather than copying it, and a null list shows
 * zero rows. VipFragment builds one with the config's instruction list each time the config is
 * bound.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

public class PrivilegeAdapter extends BaseAdapter {

    private List<PrivilegeDescBean> list;
    private Context context;

    public PrivilegeAdapter(Context context, List<PrivilegeDescBean> list) {
        this.list = list;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here, unlike getCount. The list views only ask for positions below
        // getCount, so a null list is never indexed.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivilegeViewHolder holder = null;
        // A fresh item view is always inflated; convertView is not reused
        if (true) {
            convertView = LayoutInflater.from(context).inflate(R.layout.purchase_privilege_item, null);
            holder = new PrivilegeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PrivilegeViewHolder) convertView.getTag();
        }
        // Each field is read from the bean at this position on every bind, so the list must not
        // shrink while the adapter is in use.
        ImageLoader.getInstance().displayImage(list.get(position).getIcon(), holder.icon);
        holder.name.setText(list.get(position).getTitle());
        holder.desc.setText(list.get(position).getText());

        return convertView;
    }

    /**
     * Looks up the icon, name and description views once per inflated row so getView can bind them
     * directly.
     */
    public class PrivilegeViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;

        public PrivilegeViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_privilege);
            name = (TextView) convertView.findViewById(R.id.tv_privilege_name);
            desc = (TextView) convertView.findViewById(R.id.tv_privilege_desc);
        }
    }


}
