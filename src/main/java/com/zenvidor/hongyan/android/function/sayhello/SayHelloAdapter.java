/*
 * Binds a list of say-hello entries to a RecyclerView. Each item shows one square picture, loaded
 * from the entry's header value. The side length comes from setItemSize and is read when each view
 * holder is created, so it must be set before the adapter is attached. Holders created earlier
 * keep the old size. setBeauties swaps in a new list and redraws every item.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

public class SayHelloAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Side length in pixels for each picture. It stays zero until setItemSize is called.
     */
    private int itemSize;
    private Context context;
    private List<SayHelloBeautyBean> beauties;

    public SayHelloAdapter(Context context, List<SayHelloBeautyBean> beauties) {
        this.context = context;
        this.beauties = beauties;
    }

    public void setBeauties(List<SayHelloBeautyBean> beauties) {
        this.beauties = beauties;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return beauties == null ? 0 : beauties.size();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeautyViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.recommend_girl_item_b, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BeautyViewHolder) holder).bind(beauties.get(position));
    }

    class BeautyViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;

        /**
         * The picture's layout params are edited in place before the item is first laid out, so
         * the size applies on the first measure.
         */
        public BeautyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView)itemView.findViewById(R.id.pic);
            ViewGroup.LayoutParams params = pic.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
        }

        public void bind(SayHelloBeautyBean beauty) {
            ImageLoader.getInstance().loadImage(beauty.getHeader(), pic);
        }
    }
}
