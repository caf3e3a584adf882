/*
 * Shows one gift choice in a picker: its image, price, a reward line and tags for lian gifts, the
 * current selection and a star-gift period. bindGift fills the views and records whether the lian
 * tag applies, which updateSelection later uses to decide what to show when the cell is not
 * selected. The star tag depends on the clock at bind time, so it changes only on a later
 * bindGift.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.bean.GiftBean;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.DensityUtils;

public class DetailGiftCellItemView extends LinearLayout {
    private ImageView icon;
    private TextView priceText;
    private ImageView coinIcon;
    private TextView relationText;
    private ImageView lianTag;

    private Context context;
    private ImageView selectedTag;
    private TextView starGiftText;
    /**
     * Whether the bound gift's lian tag should appear; kept so deselecting can restore it.
     */
    private boolean isLian=false;

    public DetailGiftCellItemView(Context context) {
        super(context);
        initView(context);
    }

    public DetailGiftCellItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailGiftCellItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        DensityUtils.init(getContext());
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_gift_view, this, true);
        icon = (ImageView) view.findViewById(R.id.iv_gift_selector_ico);
        priceText = (TextView) view.findViewById(R.id.tv_gift_selector_price);
        coinIcon = (ImageView) view.findViewById(R.id.iv_gift_selector_coin);
        relationText = (TextView) view.findViewById(R.id.tv_gift_selector_relation);
        lianTag = (ImageView) view.findViewById(R.id.tag_lian);
        selectedTag = (ImageView) view.findViewById(R.id.tag_selected);
        starGiftText = (TextView) view.findViewById(R.id.tv_star_gift);
    }

    public void updateSelection(boolean isSelected) {
        // The selected tag and the lian tag never show together; selection hides the lian tag.
        if (isSelected) {
            selectedTag.setVisibility(View.VISIBLE);
            lianTag.setVisibility(View.GONE);
        } else {
            selectedTag.setVisibility(View.GONE);
            lianTag.setVisibility(isLian?VISIBLE:GONE);
        }
    }

    private Drawable background;

    public void bindGift(GiftBean gift, boolean isOnline) {
        // A null gift leaves every view with its earlier content.
        if(gift!=null) {
            ImageLoader.getInstance().displayImage(gift.getLargeGiftImage(), icon, gift.getId());
            priceText.setText(Integer.toString(gift.getGold()));
            relationText.setText(getResources().getString(R.string.gift_message_reward, gift.getHoney()));
            // Offline, the lian tag stays hidden whatever the gift says.
            if (!isOnline) {
                lianTag.setVisibility(View.GONE);
                isLian=false;
            } else {
                isLian=gift.isLianGift();
                lianTag.setVisibility(isLian ? View.VISIBLE : View.GONE);
            }
            long now = System.currentTimeMillis();
            GiftBean.StarGiftInfo starGiftInfo = gift.getStar_gift_info();
            // The start and end values are multiplied by 1000 to compare them with milliseconds;
            // the tag shows only while now is within the window, both ends included, and never
            // when the gift has no star info.
            if(starGiftInfo == null || now < starGiftInfo.getStart()*1000L || now > starGiftInfo.getEnd()*1000L) {
                starGiftText.setVisibility(GONE);
            } else {
                starGiftText.setVisibility(VISIBLE);

            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any background drawable is sized to the whole cell and drawn before the children, so it
        // sits beneath them.
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
