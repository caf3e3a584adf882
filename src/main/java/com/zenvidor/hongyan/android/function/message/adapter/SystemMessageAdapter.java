/*
 * Binds system notices from the IM library into a list with two row layouts. One is a single item
 * with title, date, summary and an optional picture; the other is a multi-item notice with a
 * header picture for its first item and its items in a nested list. getItemViewType maps each
 * message's object name to a row type, and getView inflates or reuses the matching layout through
 * a holder on the view tag, then fills it from the message content. Each click path (the read-all
 * area, a nested item or the header picture) passes that item's action and extra value to
 * openTarget, which starts the matching screen. Picture sizes for the image loader are computed
 * once in the constructor from the screen width and dimension resources.
 */
package com.zenvidor.hongyan.android.function.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.message.bean.MultiRichContentMessage;
import com.zenvidor.hongyan.android.function.message.provide.OneSystemMessage;
import com.zenvidor.hongyan.android.function.message.provide.TwoSystemMessage;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.DisplayOptionsUtils;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RongDateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
    private static float imageRatio = 0.6837607F;
    private Context context;
    /**
     * Held by reference, not copied: prependMessages writes into the caller's list, and positions
     * index straight into it.
     */
    private LinkedList<UIMessage> messages;
    private LayoutInflater inflater;
    private int viewType;
    private int picWidth;
    private int picHeight;

    public SystemMessageAdapter(LinkedList<UIMessage> messages, Context context) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        // Picture width is the screen width less both side paddings of the picture and of the row;
        // for example a 1080 px screen with 24 px picture padding and 16 px row padding gives 1080
        // - 48 - 32 = 1000 px.
        picWidth = DensityUtils.screenWidth
                - context.getResources().getDimensionPixelSize(R.dimen.system_item_pic_padding) * 2
                - context.getResources().getDimensionPixelSize(R.dimen.system_item_padding) * 2;
        // Height is a fixed dimension and does not follow the computed width.
        picHeight = context.getResources().getDimensionPixelSize(R.dimen.system_message_pic_height);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Older messages go in front in the order given, so every existing row shifts down by the
     * added count; notifyDataSetChanged makes the list redraw with the new positions.
     */
    public void prependMessages(List<UIMessage> messages) {
        this.messages.addAll(0, messages);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so after prependMessages the same id refers to a different
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage uiMessage = messages.get(position);
        int type = getItemViewType(position);
        viewType = type;
        //单一图文消息
        if (type == 0) {
            OneSystemMessage message;
            OneSystemHolder holder;
            // A null convertView means there is no recycled row, so the row's views are looked up
            // once and kept in a holder on its tag; since getViewTypeCount separates the types, a
            // recycled view in this branch has the single-item layout and a OneSystemHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.one_system_message_item_layout, parent, false);
                holder = new OneSystemHolder();
                holder.timeView = (TextView)convertView.findViewById(R.id.message_time);
                holder.titleView = (TextView)convertView.findViewById(R.id.title_tv);
                holder.dateView = (TextView)convertView.findViewById(R.id.time_tv);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_iv);
                holder.contentView = (TextView)convertView.findViewById(R.id.content_tv);
                holder.readAllLayout = (RelativeLayout) convertView.findViewById(R.id.read_all_content_ll);
                convertView.setTag(holder);
            } else {
                holder = (OneSystemHolder)convertView.getTag();
            }

            // The cast relies on type 0 being returned only for the object name HY:onenews.
            message = (OneSystemMessage)uiMessage.getMessage().getContent();

            String time = RongDateUtils.getConversationListFormatDate(uiMessage.getReceivedTime(), context);
            holder.timeView.setText(time);
            holder.titleView.setText(message.getTitle());
            holder.dateView.setText(message.getDate());
            holder.contentView.setText(message.getShort_content());

            // The listener is replaced on every bind so that a recycled row opens the message it
            // now shows, not the one it held before.
            final OneSystemMessage finalMessage = message;
            holder.readAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = finalMessage.getAction();
                    String param = finalMessage.getExt();
                    openTarget(type, param);
                }
            });

            String picUrl = message.getImg();

            // Visibility is set in both branches because a recycled row may still be hidden from
            // an earlier message that had no picture.
            if (TextUtils.isEmpty(picUrl)) {
                holder.picView.setVisibility(View.GONE);
            } else {
                holder.picView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance()
                        .displayImage(picUrl, holder.picView, DisplayOptionsUtils.getDisplayOptions(picWidth, picHeight));
            }

        } else if (type == 1) {//多图文
            final TwoSystemMessage message;
            TwoSystemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.two_system_message_item_layout, parent, false);
                holder = new TwoSystemHolder();
                holder.timeView = (TextView)convertView.findViewById(R.id.message_time);
                holder.listView = (ListView) convertView.findViewById(R.id.listview);
                holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_iv);
                convertView.setTag(holder);
            } else {
                holder = (TwoSystemHolder) convertView.getTag();
            }

            message = (TwoSystemMessage)uiMessage.getMessage().getContent();

            String time = RongDateUtils.getConversationListFormatDate(uiMessage.getReceivedTime(), context);
            holder.timeView.setText(time);
            holder.titleView.setText(message.getFirstMessage().getTitle());
            // A fresh nested adapter is made on each bind, so a recycled row never shows the
            // previous message's items.
            holder.listView.setAdapter(new MultiMessageAdapter(message.getMessages()));
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the nested MultiMessageAdapter, whose getItem returns a
                    // MultiRichContentMessage.
                    MultiRichContentMessage multiRichContentMessage = (MultiRichContentMessage) parent.getItemAtPosition(position);
                    String type = multiRichContentMessage.getAction();
                    String param = multiRichContentMessage.getExt();
                    openTarget(type, param);
                }
            });

            // The header picture stands for the first item, so its click uses the first item's
            // action and extra value.
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = message.getFirstMessage().getAction();
                    String param = message.getFirstMessage().getExt();
                    openTarget(type, param);
                }
            });

            ImageLoader.getInstance()
                    .displayImage(message.getFirstMessage().getImageUrl(), holder.picView, DisplayOptionsUtils.getDisplayOptions(picWidth, picHeight));

            message.getMessages();

        }

        return convertView;
    }

    /**
     * Nothing opens when param is empty. Action "2" opens param as a web page, action "0" opens
     * the detail screen with param, and any other action value starts nothing.
     */
    public void openTarget(String type, String param){
        if(!TextUtils.isEmpty(param)) {
            if (type.equals("2")) { //网页
                WebviewActivity.start(context, param);
            } else if (type.equals("1")) { //应用内部功能

            } else if (type.equals("0")) {
                GirlDetailActivity.start(context, param);
            }
        }
    }

    /**
     * Row type comes from the message's object name: HY:onenews gives 0 and HY:multnews gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        UIMessage uiMessgae = messages.get(position);
        if (uiMessgae.getObjectName().equals("HY:onenews")) {
            return 0;
        }

        if (uiMessgae.getObjectName().equals("HY:multnews")) {
            return 1;
        }

        return 100;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    class OneSystemHolder {
        TextView timeView;
        TextView titleView;
        TextView dateView ;
        ImageView picView ;
        TextView contentView;
        RelativeLayout readAllLayout;
    }

    class TwoSystemHolder {
        TextView timeView;
        TextView titleView;
        ImageView picView;
        ListView listView;
    }

    /**
     * Rows for the nested list of a multi-item notice. Each row shows one item's title and
     * picture, using the outer adapter's inflater and the app's own image loader without the sized
     * display options used above.
     */
    class MultiMessageAdapter extends BaseAdapter {
        private ArrayList<MultiRichContentMessage> messages;

        public MultiMessageAdapter(ArrayList<MultiRichContentMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiRichContentMessage message = messages.get(position);
            MultiItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.two_mult_message_item_layout, parent, false);
                holder = new MultiItemHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_iv);
                convertView.setTag(holder);
            } else {
                holder = (MultiItemHolder) convertView.getTag();
            }
            holder.contentView.setText(message.getTitle());
            com.zenvidor.hongyan.android.utils.image.ImageLoader.getInstance()
                    .displayImage(message.getImageUrl(), holder.picView);
            return convertView;
        }

        class MultiItemHolder {
            TextView contentView;
            ImageView picView;
        }
    }
}
