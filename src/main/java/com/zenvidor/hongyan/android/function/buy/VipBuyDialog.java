/*
 * Shows a dialog where the user picks a VIP plan from a grid and a pay way, then asks
 * PurchaseHelper to buy it. loadConfig fetches the server config, and its success callback runs
 * bindConfig. bindConfig stores the config, hands it to the adapter, picks the default plan and
 * pay way, and reveals only the pay ways the server lists. The dialog and its adapter share the
 * tapped grid position through CacheManager, where -1 means no tap yet, and dismiss puts it back
 * to -1. requestPay sends selectedPayWay and selectedIndex as they stand when pay is pressed.
 */
package com.zenvidor.hongyan.android.function.buy;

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
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest.SimpleCallback;
import com.zenvidor.hongyan.android.utils.network.RequestError;

import java.util.List;

import org.json.JSONObject;

public class VipBuyDialog extends BaseDialog {
    private   final String tag = VipBuyDialog.class.getSimpleName();
    /**
     * These codes are compared with the integers in the config's pay_way array, so they must equal
     * the server's values for these two ways.
     */
    private final int alipayWay = 0;
    private final int weixinWay = 1;
    /**
     * This stays alipayWay until bindConfig, bindPayWays or a row tap changes it.
     */
    private int selectedPayWay = alipayWay;
    /**
     * This holds the plan's getIndex() value from svip_config, not its grid position, and is what
     * requestPay sends.
     */
    private int selectedIndex = 0;
    private RelativeLayout alipayLayout;
    private RelativeLayout weixinLayout;
    private Button     payButton;
    private GridView  monthGrid;
    private ImageView adImage;
    private ProgressBar loadingBar;
    private LinearLayout descContainer;
    private Context    context;
    private VipMonthAdapter    monthAdapter;
    private VipConfigRequest   configRequest;
    private VIPConfigBean vipConfig;
    /**
     * The scene is only passed on to PurchaseHelper.requestBuy.
     */
    private int scene;
    private TextView weixinDiscountText;
    private TextView alipayDiscountText;
    private TextView goodDescText;

    /**
     * The constructor only inflates the layout and wires the listeners; nothing that depends on
     * the config is shown until loadConfig succeeds.
     */
    public VipBuyDialog(Context context, int menutag, int scene) {
        super(context);
        setContentView(R.layout.dialog_buyvip);
        this.context = context;
        alipayLayout = (RelativeLayout) findViewById(R.id.btn_alipay);
        weixinDiscountText = (TextView) findViewById(R.id.tv_discount);
        weixinLayout = (RelativeLayout) findViewById(R.id.btn_weixin);
        alipayDiscountText = (TextView) findViewById(R.id.tv_discount2);
        monthGrid = (GridView) findViewById(R.id.vip_monthly_container);
        descContainer = (LinearLayout) findViewById(R.id.ll_vip_desc);
        payButton = (Button) findViewById(R.id.btn_pay);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        adImage = (ImageView) findViewById(R.id.iv_advert);

        monthAdapter = new VipMonthAdapter(context);
        monthGrid.setAdapter(monthAdapter);
        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps can only arrive once setConfig has filled the grid, so vipConfig is set by
                // now. The plan's own index is stored, while the position picks its description.
                selectedIndex = vipConfig.getSvip_config().get(position).getIndex();
                showDescription(position);
                // The tapped position is recorded so that getView checks this cell instead of the
                // default, and notifyDataSetChanged redraws every cell with the new rule.
                CacheManager.getInstance(view.getContext()).setSelectedPosition(position);
                monthAdapter.notifyDataSetChanged();
            }
        });
        alipayLayout.setOnClickListener(clickListener);
        weixinLayout.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        this.scene = scene;
        goodDescText = (TextView) findViewById(R.id.tv_good_desc);
    }

    public void refreshPayState() {
        PurchaseHelper.setEnabled(true);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. Success hides the
     * progress bar and dismisses, which also clears the cached position. Failure keeps the dialog
     * open and shows the first error message.
     */
    private void requestPay(int type, int index) {
        loadingBar.setVisibility(View.VISIBLE);
        new PurchaseHelper((Activity) context).requestBuy(1, type, index, scene, new SimpleCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                loadingBar.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onFailure(RequestError error) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.show(error.getFirstMessage());
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_alipay:
                    selectPayWay(alipayWay);
                    break;
                case R.id.btn_weixin:
                    selectPayWay(weixinWay);
                    break;
                case R.id.btn_pay:
                    // Paying is blocked only when a loaded config lists no pay way. Before any
                    // config has loaded, the request still goes out with the default way and
                    // index.
                    if (vipConfig != null && 0 >= vipConfig.getPay_way().length) {
                        ToastUtils.show(R.string.msg_cannot_pay);
                        break;
                    }
                    requestPay(selectedPayWay,selectedIndex);
                    break;
            }
        }
    };

    /**
     * The method records the way and swaps the checked and unchecked backgrounds of the two rows;
     * any other code leaves the state and the backgrounds unchanged.
     */
    private void selectPayWay(int type) {
        switch (type) {
            case alipayWay:
                selectedPayWay = alipayWay;
                weixinLayout.setBackgroundResource(R.drawable.item_vip_uncheck);
                alipayLayout.setBackgroundResource(R.drawable.item_vip_checked);
                break;

            case weixinWay:
                selectedPayWay = weixinWay;
                alipayLayout.setBackgroundResource(R.drawable.item_vip_uncheck);
                weixinLayout.setBackgroundResource(R.drawable.item_vip_checked);
                break;
        }
    }


    /**
     * The request is built once and reused, and a call made while it is still loading posts
     * nothing, so repeated calls don't stack requests. On success the config is bound before
     * onLoaded fires; on failure a toast shows the first error before onLoadFailed.
     */
    public void loadConfig(final ConfigLoadListener listener) {
        if (null == configRequest) {
            configRequest = new VipConfigRequest(new SimpleCallback<VIPConfigBean>() {

                @Override
                public void onSuccess(VIPConfigBean result) {
                    bindConfig(result);
                    if (null != listener) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onFailure(RequestError error) {
                    ToastUtils.show(error.getFirstMessage());
                    if (null != listener) {
                        listener.onLoadFailed();
                    }
                }
            });
        }
        if (!configRequest.isLoading()) {
            configRequest.post();
        }
    }

    /**
     * The row for each code listed in pay_way is made visible. The discount factor is read at the
     * same position i, so android[i] belongs to pay_way[i]. A factor of 1.0 shows no label, while
     * 0.8 appears as (int)(0.8 * 100) = 80 in msg_discount. With exactly one pay way, that way is
     * also selected.
     */
    private void bindPayWays() {
        int[] payWays = vipConfig.getPay_way();
        Discount zhekou = vipConfig.getZhekou();
        for (int i = 0; i < payWays.length; i++) {
            if (alipayWay == payWays[i]) {
                alipayLayout.setVisibility(View.VISIBLE);
                if (zhekou!=null && (zhekou.getAndroid() != null) && zhekou.getAndroid()[i] != 1.0f) {
                    alipayDiscountText.setVisibility(View.VISIBLE);
                    alipayDiscountText.setText(context.getString(R.string.msg_discount, (int)(zhekou.getAndroid()[i] * 100)));
                }
                if (1 == payWays.length) {
                    selectPayWay(alipayWay);
                }
            }
            if (weixinWay == payWays[i]) {
                weixinLayout.setVisibility(View.VISIBLE);
                if (zhekou !=null&&(zhekou.getAndroid() != null) && zhekou.getAndroid()[i] != 1.0f) {
                    weixinDiscountText.setVisibility(View.VISIBLE);
                    weixinDiscountText.setText(context.getString(R.string.msg_discount, (int)(zhekou.getAndroid()[i] * 100)));
                }
                if (payWays.length == 1) {
                    selectPayWay(weixinWay);
                }
            }
        }
    }

    /**
     * Old lines are removed first so that repeated taps don't pile up. Each HTML string in text1
     * at the given plan position becomes one inflated TextView.
     */
    private void showDescription(int index) {
        descContainer.removeAllViews();
        String[] descs  = vipConfig.getText1().get(index);
        for (String desc : descs) {
            TextView itemView = (TextView) LayoutInflater.from(context).
                    inflate(R.layout.textview_vip_desc,null);
            itemView.setText(Html.fromHtml(desc));
            descContainer.addView(itemView);
        }
    }


    /**
     * vipConfig is stored first because showDescription and the adapter read it.
     */
    private void bindConfig(VIPConfigBean vipConfig) {
        this.vipConfig = vipConfig;
        monthAdapter.setConfig(vipConfig);
        // A default of -1 is allowed only with at most one pay way. Otherwise it is used directly
        // as an index.
        // With no pay way nothing is selected; paying then says so.
        if (0 < this.vipConfig.getPay_way().length) {
            if (1 >= this.vipConfig.getPay_way().length && this.vipConfig.getDefault_selected_pay_way() == -1) {//不支持多种支付方式,而且不用选
                selectedPayWay = this.vipConfig.getPay_way()[0];
            } else {
                selectedPayWay = this.vipConfig.getPay_way()[vipConfig.getDefault_selected_pay_way()];
            }
        }
        // default_selected_index is a position in svip_config. The plan's index value is what gets
        // paid for, and its text1 entry is what is described.
        selectedIndex = this.vipConfig.getSvip_config().get(vipConfig.getDefault_selected_index()).getIndex();
        showDescription(vipConfig.getDefault_selected_index());
        goodDescText.setText(vipConfig.getText2());
        // A config with a single plan always uses that plan, just as the adapter always checks the
        // only cell.
        if (vipConfig.getSvip_config().size() == 1) {
            selectedIndex = vipConfig.getSvip_config().get(0).getIndex();
        }
        // The chosen way's backgrounds are applied before bindPayWays, which selects the sole
        // listed way again when there is only one.
        selectPayWay(selectedPayWay);
        bindPayWays();
    }

    /**
     * Resetting the shared position to -1 lets the next dialog's adapter fall back to checking the
     * config's default plan.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        CacheManager.getInstance(context).setSelectedPosition(-1);
    }

    /**
     * The grid stays empty until setConfig runs. While the cached position is -1, the default
     * index, or the only plan, is checked; after a tap only the cached position is. For example,
     * with default 1 and a tap on 2, the cache holds 2, so cell 2 is checked and cell 1 is not.
     */
    public class VipMonthAdapter extends BaseAdapter {
        private VIPConfigBean config;
        private List<VIPConfigBean.VipConfig> configs;
        private Context context ;
        private LayoutInflater inflater;


        public void setConfig(VIPConfigBean config) {
            this.config = config;
            this.configs = config.getSvip_config();
            this.notifyDataSetChanged();
        }

        public VipMonthAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (configs == null)? 0 : configs.size();
        }

        @Override
        public Object getItem(int position) {
            return configs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder is kept in the row's tag, so findViewById runs only once for each inflated
         * cell and recycled cells reuse the lookups.
         */
        class ViewHolder {
            private ImageView tagView;
            private TextView  monthView;
            private TextView  moneyView;
            private LinearLayout contentLayout;

            public ViewHolder(ImageView tag,TextView month,TextView money,LinearLayout content) {
                this.tagView = tag;
                this.monthView = month;
                this.moneyView = money;
                this.contentLayout = content;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_monthly_vip_dialog,null);
                holder = new ViewHolder((ImageView) convertView.findViewById(R.id.iv_tag),
                        (TextView) convertView.findViewById(R.id.tv_month), (TextView) convertView.findViewById(R.id.tv_money),
                        (LinearLayout) convertView.findViewById(R.id.ll_content));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.monthView.setText(context.getString(R.string.str_months,configs.get(position).getMonth()));
            holder.moneyView.setText(context.getString(R.string.str_rmb_id, configs.get(position).getMoney()));
            // The icon is optional. An empty or null icon hides the tag view, which also stops a
            // recycled cell from showing an earlier plan's image.
            if (!TextUtils.isEmpty(configs.get(position).getIcon())) {
                holder.tagView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(configs.get(position).getIcon(), holder.tagView);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            if (((position == config.getDefault_selected_index()) || config.getSvip_config().size() == 1) && CacheManager.getInstance(context).getSelectedPosition() == -1) {
                holder.contentLayout.setBackgroundResource(R.drawable.item_vip_checked);
            } else if (position == CacheManager.getInstance(context).getSelectedPosition()) {
                holder.contentLayout.setBackgroundResource(R.drawable.item_vip_checked);
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.item_vip_uncheck);
            }
            return convertView;
        }
    }
    /**
     * loadConfig notifies this listener after the config is bound, or after the request fails and
     * the error toast has been shown.
     */
    public interface ConfigLoadListener {
        void onLoaded();
        void onLoadFailed();
    }
}
