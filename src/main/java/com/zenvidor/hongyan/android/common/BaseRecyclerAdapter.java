/*
 * Keeps a RecyclerView's rows in a list that is never null and reports their count to the view.
 * Subclasses make and bind the holders, calling bindItemClick while binding so that a tap reaches
 * the single listener set with setOnItemClickListener.
 */
package com.zenvidor.hongyan.android.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the rows it is handed; a tap on a row hands its item to the listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, Object item);
    }

    protected final Context context;
    protected List<T> data;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and getItem never meet null.
        this.data = data != null ? data : new ArrayList<T>();
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        // The list is kept as given, not copied, and every row is redrawn.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Makes a tap on the row's view hand the row's item on.
     */
    protected void bindItemClick(View view, final T item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets taps; with
                // no listener set, a tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item);
                }
            }
        });
    }
}
