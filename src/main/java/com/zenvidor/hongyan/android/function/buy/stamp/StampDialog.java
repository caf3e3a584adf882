/*
 * Dialog for buying stamps: the user picks an amount from a grid and a pay way, then pays.
 * setPayResultListener or loadConfig posts a StampConfigRequest, and on success bindConfig stores
 * the config, hands it to the grid adapter, chooses a default pay way and item, and shows the
 * pay-way buttons. The pay button sends the chosen way and item index through PurchaseHelper. The
 * tapped grid position is shared with StampOptionAdapter through CacheManager, and dismiss resets
 * it to -1 so the next dialog starts from the config's default.
 */
package com.zenvidor.hongyan.android.function.buy.stamp;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.common.bean.Discount;
import com.zenvidor.hongyan.android.function.buy.PurchaseHelper;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.List;

import org.json.JSONObject;

public class StampDialog extends BaseDialog {
    private final String tag = StampDialog.class.getSimpleName();
    /**
     * Pay-way codes as they appear in the config's pay_way array; showPayWays and bindConfig
     * compare and copy entries against these values.
     */
    private final int ALIPAY_WAY = 0;
    private final int WEIXIN_WAY = 1;
    /**
     * Stays Alipay until bindConfig picks a way from the config or the user taps a button.
     */
    private int selectedPayWay = ALIPAY_WAY;
    /**
     * Holds the chosen item's own index field from the config, not its grid position; this value
     * is what submitPayment sends.
     */
    private int selectedItemIndex=0;
    private RelativeLayout alipayButton;
    private RelativeLayout weixinButton;
    private GridView goodsGrid;
    private Button payButton;
    private ImageView advertImage;
    private StampConfigRequest configRequest;
    /**
     * Null until the config request succeeds; the grid click handler, showPayWays and bindConfig
     * read it without a null check, so they depend on the config having been bound first.
     */
    private YouPiaoConfigBean payConfig;
    private ProgressBar loadingBar;
    private StampOptionAdapter optionAdapter;
    private TextView stampDescView;
    private Context context;
    /**
     * Passed unchanged to requestBuy with every payment.
     */
    private int scene;
    private TextView discountView;
    private TextView discountView2;
    private TextView goodDescView;

    public StampDialog(Context context,int scene) {
        super(context);
        setContentView(R.layout.dialog_buystamp);
        this.context = context;
        alipayButton = (RelativeLayout) findViewById(R.id.btn_alipay);
        weixinButton = (RelativeLayout) findViewById(R.id.btn_weixin);
        discountView = (TextView) findViewById(R.id.tv_discount);
        discountView2=(TextView) findViewById(R.id.tv_discount2);
        goodsGrid = (GridView) findViewById(R.id.goods_container);
        payButton = (Button) findViewById(R.id.btn_pay);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        advertImage=(ImageView) findViewById(R.id.iv_advert);
        advertImage.setImageResource(R.drawable.banner_buystamp_dialog);
        optionAdapter = new StampOptionAdapter(context);
        goodsGrid.setAdapter(optionAdapter);
        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int pos, long l) {
                // pos indexes both the item list and the text1 array, so the config must keep the
                // two in the same order.
                YouPiaoConfigBean.YouPiaoItem youPiaoItem = payConfig.getItem().get(pos);
                selectedItemIndex = youPiaoItem.getIndex();
                stampDescView.setText(Html.fromHtml(payConfig.getText1()[pos]));
                // Stores the tapped position in the shared cache so getView can highlight it;
                // notifyDataSetChanged then redraws every cell against the new value.
                CacheManager.getInstance(itemView.getContext()).setSelectedPosition(pos);
                optionAdapter.notifyDataSetChanged();
            }
        });
        alipayButton.setOnClickListener(clickListener);
        weixinButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        // Looked up after the listeners are attached; the grid handler reads it only on a tap,
        // after the constructor has finished.
        stampDescView = (TextView) findViewById(R.id.tv_stamp_desc);
        this.scene=scene;
        goodDescView = (TextView) findViewById(R.id.tv_good_desc);
    }


	public void refreshPurchase() {
		// Re-enables PurchaseHelper.
		PurchaseHelper.setEnabled(true);
	}

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_alipay:
                    selectPayWay(ALIPAY_WAY);
                    break;
                case R.id.btn_weixin:
                    selectPayWay(WEIXIN_WAY);
                    break;
                case R.id.btn_pay:
                    // Blocks payment only when a loaded config lists no pay way; while payConfig
                    // is still null the request goes out with the starting values, Alipay and item
                    // index 0.
                    if (payConfig != null&&payConfig.getPay_way().length<=0) {
                        ToastUtils.showToast(R.string.msg_cannot_pay);
                       return;
                    }
                    submitPayment(selectedPayWay, selectedItemIndex);
                    break;
            }
        }
    };

    private void submitPayment(int payWay,final  int itemIndex) {
        loadingBar.setVisibility(View.VISIBLE);
        // The context is cast to Activity, so the dialog must be created with an Activity context.
        PurchaseHelper helper = new PurchaseHelper((Activity) context);
        // Shows the spinner until the request returns; success closes the dialog, which also
        // clears the cached position, while failure keeps it open and shows the first error
        // message.
        helper.requestBuy(2, payWay, itemIndex,scene, new BaseJsonRequest.SimpleCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject jsonResponse) {
                loadingBar.setVisibility(View.GONE);
                StampDialog.this.dismiss();
            }

            @Override public void onFailure(RequestError error) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(error.getFirstMessage());
            }
        });
    }

    /**
     * Sets the stored way and swaps the checked and unchecked backgrounds of the two buttons; any
     * other code changes nothing.
     */
    private void selectPayWay(int payWay) {
        switch (payWay) {
            case ALIPAY_WAY:
                selectedPayWay = ALIPAY_WAY;
                weixinButton.setBackgroundResource(R.drawable.item_vip_uncheck);
                alipayButton.setBackgroundResource(R.drawable.item_vip_checked);
                break;
            case WEIXIN_WAY:
                selectedPayWay = WEIXIN_WAY;
                alipayButton.setBackgroundResource(R.drawable.item_vip_uncheck);
                weixinButton.setBackgroundResource(R.drawable.item_vip_checked);
                break;
        }
    }

    public interface PayResultListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Setting the listener also starts loading the config, so calling this is what fills the
     * dialog.
     */
    public void setPayResultListener(PayResultListener listener) {
        loadConfig(listener);
    }

    /**
     * The request and its callback are built only on the first call, so the listener captured then
     * is the one that later results report to, even if a later call passes another. A post is
     * skipped while one is already loading, so repeated calls do not stack requests.
     */
    public void loadConfig(final PayResultListener listener) {
        if (configRequest == null) {
            configRequest = new StampConfigRequest(new BaseJsonRequest.SimpleCallback<YouPiaoConfigBean>() {

                @Override public void onSuccess(YouPiaoConfigBean purchaseOptionBean) {
                    bindConfig(purchaseOptionBean);
                    if (null != listener) {
                        listener.onSuccess();
                    }
                }

                @Override public void onFailure(RequestError error) {
                    ToastUtils.showToast(error.getFirstMessage());
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        }
        if (!configRequest.isLoading()) {
            configRequest.post();
        }
    }

    /**
     * Makes a button visible for each code in pay_way and reads discount.getAndroid() at the same
     * index i, so the discount array runs parallel to pay_way. A factor other than 1.0 is shown as
     * a whole percentage, e.g. 0.5 becomes (int)(0.5 * 100) = 50. Only when pay_way has a single
     * entry does this also select that way; buttons for codes not listed are not made visible
     * here.
     */
    private void showPayWays() {
        int[] payWays = payConfig.getPay_way();
        Discount discount = payConfig.getZhekou();
        for (int i = 0; i < payWays.length; i++) {
            if (payWays[i] == ALIPAY_WAY) {
                alipayButton.setVisibility(View.VISIBLE);
                if (discount != null && discount.getAndroid() != null &&discount.getAndroid()[i]!=1.0f ) {
                    discountView2.setVisibility(View.VISIBLE);
                    discountView2.setText(context.getString(R.string.msg_discount,
                            (int)(discount.getAndroid()[i] * 100)));
                }
                if (payWays.length == 1) {
                    selectPayWay(ALIPAY_WAY);
                }
            }
            if (payWays[i] == WEIXIN_WAY) {
                weixinButton.setVisibility(View.VISIBLE);
                if (discount != null &&discount.getAndroid() != null&&discount.getAndroid()[i]!=1.0f ) {
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(context.getString(R.string.msg_discount,
                            (int)(discount.getAndroid()[i] * 100)));
                }
                if (payWays.length == 1) {
                    selectPayWay(WEIXIN_WAY);
                }
            }
        }
    }

    private void bindConfig(YouPiaoConfigBean purchaseOptionBean) {
        payConfig = purchaseOptionBean;
        optionAdapter.setConfig(purchaseOptionBean);
        // default_selected_pay_way is an index into pay_way, and -1 means no default. With at most
        // one way and no default, the first entry is used.
        // With no pay way nothing is selected; paying then says so.
        if (payConfig.getPay_way().length > 0) {
            if (payConfig.getPay_way().length <= 1&& payConfig.getDefault_selected_pay_way()==-1) {
                selectedPayWay = payConfig.getPay_way()[0];
            } else {
                // Otherwise default_selected_pay_way indexes pay_way directly: pay_way [0, 1] with
                // default 1 selects code 1, Weixin.
                selectedPayWay = payConfig.getPay_way()[purchaseOptionBean.getDefault_selected_pay_way()];
            }
        }
       // default_selected_index is a position in the item list, while the stored value is that
       // item's own index field.
       selectedItemIndex = payConfig.getItem().get(purchaseOptionBean.getDefault_selected_index()).getIndex();
       // A single-item config selects that item regardless of the default position.
       if(purchaseOptionBean.getItem().size()==1) {
           selectedItemIndex = purchaseOptionBean.getItem().get(0).getIndex();
       }
        // The starting description comes from text1 at the default position, the same array the
        // grid click reads from.
        stampDescView.setText(Html.fromHtml(purchaseOptionBean.getText1()[purchaseOptionBean.getDefault_selected_index()]));
        goodDescView.setText(payConfig.getText4());
        // Applies the chosen way's backgrounds before showPayWays makes the buttons visible.
        selectPayWay(selectedPayWay);
        showPayWays();
    }

    /**
     * Grid adapter over the config's item list. A cell is checked when it matches the cached
     * selected position, or, while nothing is cached (-1), when it is the default position or the
     * only item.
     */
    public class StampOptionAdapter extends BaseAdapter {
        private YouPiaoConfigBean config;
        private LayoutInflater inflater;
        private List<YouPiaoConfigBean.YouPiaoItem> items;
        private Context c;

        public StampOptionAdapter(Context c) {
            this.c = c;
            inflater = LayoutInflater.from(c);
        }

        public void setConfig(YouPiaoConfigBean config) {
            this.config = config;
            this.items = config.getItem();
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override public Object getItem(int i) {
            return items.get(i);
        }

        @Override public long getItemId(int i) {
            return i;
        }

        @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
            OptionViewHolder holder;
            // Inflates a cell and caches its views in a holder only when no recycled view is
            // given; recycled cells reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_buystamp_dialog, null);
                holder = new OptionViewHolder((ImageView) convertView.findViewById(R.id.iv_tag),
                        (TextView) convertView.findViewById(R.id.tv_goods),
                        (TextView) convertView.findViewById(R.id.tv_desc),
                        (LinearLayout) convertView.findViewById(R.id.ll_content));
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            YouPiaoConfigBean.YouPiaoItem youPiaoItem = items.get(position);
            int goods = youPiaoItem.getMoney();
            // The item's money value is formatted into the str_rmb_id string.
            holder.goodsText.setText(c.getString(R.string.str_rmb_id, goods));
            holder.descText.setText(Html.fromHtml(youPiaoItem.getText1()));
            String iconUrl = youPiaoItem.getIcon();
            // The tag icon shows only with a non-empty URL; otherwise it is hidden so a recycled
            // cell drops a previous item's icon.
            if (!TextUtils.isEmpty(iconUrl)) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(iconUrl, holder.tagIcon);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }
            // With default 1 and nothing cached (-1), cell 1 is checked; after the user taps cell
            // 2 the cache holds 2, so cell 2 is checked and cell 1 turns unchecked.
            if (position == config.getDefault_selected_index() || items.size() == 1) {
                if(CacheManager.getInstance(c).getSelectedPosition() == -1) {
                    holder.contentLayout.setBackgroundResource(R.drawable.item_vip_checked);
                }else if (position == CacheManager.getInstance(c).getSelectedPosition()) {
                    holder.contentLayout.setBackgroundResource(R.drawable.item_vip_checked);
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.item_vip_uncheck);
                }
            } else if (position ==CacheManager.getInstance(c).getSelectedPosition()) {
            holder.contentLayout.setBackgroundResource(R.drawable.item_vip_checked);
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.item_vip_uncheck);
            }
            return convertView;
        }

        class OptionViewHolder {
            private ImageView tagIcon;
            private TextView goodsText;
            private TextView descText;
            private LinearLayout contentLayout;

            public OptionViewHolder(ImageView tagIcon, TextView goodsText, TextView descText,
                                    LinearLayout contentLayout ){
                this.tagIcon = tagIcon;
                this.goodsText = goodsText;
                this.descText = descText;
                this.contentLayout = contentLayout;

            }
        }
    }
    @Override
    public void dismiss(){
        super.dismiss();
        // The cached position is cleared only after the dialog closes, so the next dialog
        // highlights the config's default again.
        CacheManager.getInstance(context).setSelectedPosition(-1);
    }
}
