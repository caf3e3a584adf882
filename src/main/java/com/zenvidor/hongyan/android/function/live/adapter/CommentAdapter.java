/*
 * Inflates a plain holder per row and rebinds both text and click listener on every bind, so a
 * recycled row never keeps a stale line; the rows come from the list passed to the base adapter.
 */
package com.zenvidor.hongyan.android.function.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.BaseRecyclerAdapter;
import com.zenvidor.hongyan.android.function.live.bean.ChatMessage;

import java.util.List;

/**
 * A live room's chat lines ("name: text"); a tap on a line goes to the room's click listener.
 */
public class CommentAdapter extends BaseRecyclerAdapter<ChatMessage> {

    private final View.OnClickListener clickListener;

    public CommentAdapter(Context context, List<ChatMessage> messages, View.OnClickListener clickListener) {
        super(context, messages);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous holder: child views are looked up by id on each bind, not cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_comment, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = getItem(position);
        TextView textView = (TextView) holder.itemView.findViewById(R.id.comment_text);
        textView.setText(context.getString(R.string.live_comment, message.getName(), message.getText()));
        // Every row shares the listener given at construction, and no message is attached to the
        // view.
        holder.itemView.setOnClickListener(clickListener);
    }
}
