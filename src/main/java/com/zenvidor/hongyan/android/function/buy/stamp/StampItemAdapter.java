/*
 * List adapter that draws each configured stamp item as a row with its money, an optional bonus
 * line, a description from text2 and a radio button. getCount reports zero until setConfig
 * supplies a config with items, and setConfig redraws the list. Which radio is checked comes from
 * the selected position in CacheManager, the value StampDialog's grid writes and resets to -1,
 * with the config's default position used while nothing is selected.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.CacheManager;

public class StampItemAdapter extends BaseAdapter {
	private Context       context;
	private YouPiaoConfigBean config;

	public StampItemAdapter(Context context) {
		this.context = context;
	}

	public void setConfig(YouPiaoConfigBean config) {
		this.config = config;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (config == null || config.getItem() == null) ? 0 : config.getItem()
				.size();
	}

	@Override
	public Object getItem(int i) {
		return config.getItem().get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ItemViewHolder holder = null;

		// a fresh row is always inflated, recycled views are not reused
		if (true) {
			view = LayoutInflater.from(context).inflate(
                    R.layout.purchase_stamp_item, null);
			holder = new ItemViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}

        // Only the first row shows the recommend icon.
        if (i == 0) {
            holder.recommendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.recommendIcon.setVisibility(View.GONE);
        }

        // First pass checks the radio from the cached position alone.
        if(i==CacheManager.getInstance(context).getSelectedPosition()){
            holder.radioButton.setChecked(true);
        }else{
            holder.radioButton.setChecked(false);
        }
        // For the default row, or the only row, this overrides the first pass: with nothing cached
        // (-1) that row is checked, so with default 0 row 0 starts checked; once another row is
        // cached, the default row is unchecked.
        if(i==config.getDefault_selected_index()||config.getItem().size()==1) {
            if (CacheManager.getInstance(context).getSelectedPosition() == -1) {
                holder.radioButton.setChecked(true);
            } else if (i == CacheManager.getInstance(context).getSelectedPosition()) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        }

        // The bonus line appears only for a positive huafei amount; zero or below hides it.
        if (config.getItem().get(i).getHuafei() > 0) {
			holder.huafeiView.setVisibility(View.VISIBLE);
			holder.huafeiView.setText(context.getString(
					R.string.msg_songhuafei_type3, config.getItem().get(i).getHuafei()
			));
		} else {
			holder.huafeiView.setVisibility(View.GONE);
		}
		holder.moneyView.setText(context.getString(R.string.str_rmb_id, config
				.getItem().get(i).getMoney()));
		// text2 is indexed by row position, so it needs at least as many entries as there are
		// items.
		holder.descView.setText(Html.fromHtml(config.getText2()[i]));
		return view;
	}

	public class ItemViewHolder {
		ImageView recommendIcon;
		TextView  moneyView;
		TextView   huafeiView;
		TextView descView;

		RadioButton radioButton;
		
		public ItemViewHolder(View view) {
			recommendIcon = (ImageView) view.findViewById(R.id.iv_recommend);
			moneyView = (TextView) view.findViewById(R.id.tv_money);
			huafeiView = (TextView) view.findViewById(R.id.tv_songhuafei);
			descView = (TextView) view.findViewById(R.id.tv_item_desc);
			radioButton = (RadioButton) view.findViewById(R.id.radioBtn);
		}
	}
}
