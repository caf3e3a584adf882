/*
 * Shows a profile's photos and videos in a four-column grid of square thumbnails. The first two
 * items are always visible, and later ones are masked unless the account's svip value is 1.
 * Tapping a thumbnail applies the same rule: unlocked items open the fullscreen viewer, and locked
 * ones open an unlock prompt that leads to the purchase screen. The click path reads the media
 * list from GirlDetailCache rather than from the adapter, so the two lists are expected to match.
 */
package com.zenvidor.hongyan.android.function.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.DebouncedClickListener;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.bean.HeadVideoUrlBean;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailCache;
import com.zenvidor.hongyan.android.function.detail.fullscreen.FullscreenActivity;
import com.zenvidor.hongyan.android.function.detail.view.UnlockPicDialog;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

import java.util.List;

/**
 * 女神相册适配器
 */
public class GirlAlbumAdapter extends BaseAdapter{

    private Context context;
    private RelativeLayout.LayoutParams itemLayoutParams = null;
    private List<HeadVideoUrlBean> photos;
    /**
     * Side of each square thumbnail: the screen width minus 94dp and 9dp of margins, divided by
     * four columns. On a 1080 px screen at density 3 that is (1080 - 282 - 27) / 4 = 192 px with
     * integer division.
     */
    private int itemSize;

    public GirlAlbumAdapter(Context context){
        this.context = context;
        // screenWidth is read on the next line, so DensityUtils is initialised first.
        DensityUtils.init(this.context);
        itemSize = (DensityUtils.screenWidth - DensityUtils.dp2px(94.0F) - DensityUtils.dp2px(9.0F)) / 4;
        // One LayoutParams instance is built here and set on every thumbnail in getView.
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
    }

    public void setPhotos(List<HeadVideoUrlBean> photos){
        this.photos = photos;
        // Replacing the list triggers a full redraw of the grid.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos != null && photos.size() > 0 ? photos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return photos != null ? photos.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // 每次都重新创建条目视图
        View rootView = null;
        PhotoViewHolder holder = null;
        int position = i;
        if (null == rootView){
            rootView = LayoutInflater.from(context).inflate(R.layout.girldetailalbum_item,null);
            holder = new PhotoViewHolder(rootView);
            rootView.setTag(holder);
        }else {
            holder = (PhotoViewHolder) rootView.getTag();
        }

        holder.photoImage.setLayoutParams(this.itemLayoutParams);
        // Indices 0 and 1 are always shown unmasked; from index 2 on, the image is masked unless
        // getSvip() returns exactly 1.
        if (position >1 && AccountManager.getInstance().getAccount().getSvip()!=1){
            ImageLoader.getInstance().displayMaskedImage(photos.get(position).getmList(),holder.photoImage,6);
        }else{
            ImageLoader.getInstance().displayImage(photos.get(position).getmList(),holder.photoImage);
        }

        // A type of 1 marks a video entry and shows the play tag. Any other type hides it, which
        // also resets a tag left over from an earlier bind.
        if (photos.get(position).getmType() == 1){
            holder.videoTag.setVisibility(View.VISIBLE);
        }else{
            holder.videoTag.setVisibility(View.GONE);
        }
        holder.position = position;
        rootView.setOnClickListener(this.itemClickListener);

        return rootView;
    }

    public class PhotoViewHolder {

        ImageView photoImage;
        ImageView videoTag;
        int position;


        public PhotoViewHolder(View view) {

            photoImage = (ImageView) view.findViewById(R.id.iv_photo);
            videoTag = (ImageView) view.findViewById(R.id.iv_video_tag);

        }

    }

    private DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public void onClickDebounced(View v) {
            PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
            int position = holder.position;
            GirlDetailBean bean = GirlDetailCache.getInstance().getGirlDetail();
            // Nothing happens on tap when the cached profile or its media list is null.
            if (bean != null && bean.getmHeadVideoUrlBeans() != null){
                if (position > 1 && AccountManager.getInstance().getAccount().getSvip()!=1){
                    showUnlockDialog(bean.getmHeadVideoUrlBeans().size());

                }else{
                    // The viewer gets the tapped index and the total media count from the cache.
                    FullscreenActivity.start(context,null,position,bean.getmHeadVideoUrlBeans().size());
                }
            }
        }
    };

    private void showUnlockDialog(int num){
        final UnlockPicDialog dialog = new UnlockPicDialog(context);
        // num - 2 is the number of locked items, since the first two are always free: ten items
        // gives 8.
        dialog.setMessage(context.getString(R.string.str_unlook_pic,(num-2)));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActivity.start(context, 0, 30);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
