/*
 * Supplies the fixed list of gift quantities for the count picker popup, with each row pairing a
 * number from COUNTS with a label string resource. The constructor adds rows from the largest
 * count down, so list position 0 holds 1314 and the last position holds 1. Callers that need an
 * index into COUNTS must reverse the position.
 */
package com.zenvidor.hongyan.android.function.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.message.adapter.ListDataAdapter;

public class GiftCountAdapter extends ListDataAdapter<GiftCountAdapter.CountItem> {
    /**
     * One picker row: the quantity to send and the string resource for its label. The fields are
     * package-private and are read directly by the activity's click handler.
     */
    public static class CountItem {
        int count;
        int nameRes;

        public CountItem(int count, int nameRes) {
            this.count = count;
            this.nameRes = nameRes;
        }
    }

    /**
     * Allowed quantities in ascending order; index 0 is the default shown on the count button.
     */
    public static final int[] COUNTS = new int[]{1, 10, 30, 66, 188, 520, 1314};

    public GiftCountAdapter(Context context) {
        super(context);
        // Rows are added in descending order, so with seven rows position p holds COUNTS[6 - p];
        // for example, position 2 holds 188.
        addItem(new CountItem(COUNTS[6], R.string.gift_count_1314));
        addItem(new CountItem(COUNTS[5], R.string.gift_count_520));
        addItem(new CountItem(COUNTS[4], R.string.gift_count_188));
        addItem(new CountItem(COUNTS[3], R.string.gift_count_66));
        addItem(new CountItem(COUNTS[2], R.string.gift_count_30));
        addItem(new CountItem(COUNTS[1], R.string.gift_count_10));
        addItem(new CountItem(COUNTS[0], R.string.gift_count_1));
    }

    @Override
    public long getItemId(int position) {
        // The rows never change after construction, so the position serves as a stable id.
        return position;
    }

    @Override
    protected View createItemView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_gift_count,
                parent, false);
    }

    @Override
    protected void bindItemView(View view, int position, CountItem item) {
        TextView count = (TextView) view.findViewById(R.id.count);
        TextView name = (TextView) view.findViewById(R.id.name);
        // The count is turned into a string because passing the int to setText would be read as a
        // resource id.
        count.setText(Integer.toString(item.count));
        name.setText(item.nameRes);
    }
}
