/*
 * Shows the membership page. Each time the screen resumes it posts a VipConfigRequest. On success
 * it reveals the content and rebuilds every view from the returned VIPConfigBean; on failure it
 * hides the spinner and shows a toast. bindConfig fills the member status header, the first
 * advert, and two lists of inflated rows, one per plan and one per privilege. The bound config is
 * kept in a field so the shared buy listener can map a tapped button back to its plan and open
 * BuyActivity with that plan's index, month, money and gold.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class VIPActivity extends SystemBarTintActivity {

	private LinearLayout monthlyContainer, privilegeContainer;
	private TextView vipDesc, vipTitle;
	private CircleImageView headerImage;
	private ImageView advertImage, vipIcon;
	private LinearLayout contentLayout;
	private ProgressBar loadingBar;
	/**
	 * Last config bound by bindConfig, read by buyClickListener to turn a button id into a plan;
	 * null until the first successful load.
	 */
	private VIPConfigBean vipConfig;

	/**
	 * Launches this screen with no extras, since all content is fetched on resume.
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, VIPActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		initViews();
	}

	private void initViews() {
		SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
		actionBar.setTitle(getString(R.string.vip_title));
		actionBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		privilegeContainer = (LinearLayout) findViewById(R.id.vip_privilege_container);
		monthlyContainer = (LinearLayout) findViewById(R.id.vip_monthly_container);
		advertImage = (ImageView) findViewById(R.id.iv_advert);

		vipDesc = (TextView) findViewById(R.id.tv_vip_desc);
		vipTitle = (TextView) findViewById(R.id.tv_vip);
		headerImage = (CircleImageView) findViewById(R.id.iv_header);
		vipIcon = (ImageView) findViewById(R.id.iv_vip);

		contentLayout = (LinearLayout) findViewById(R.id.ll_content);

		loadingBar = (ProgressBar) findViewById(R.id.loading);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only after onCreate, so coming back to this screen refetches
		// and rebinds the page; that is why bindConfig clears its containers first.
		loadConfig();
		super.onResume();
	}

	private void loadConfig() {
		new VipConfigRequest(new BaseJsonRequest.SimpleCallback<VIPConfigBean>() {
			@Override
			public void onSuccess(VIPConfigBean vipConfigBean) {
				loadingBar.setVisibility(View.GONE);
				// The content layout is made visible only on success; the failure path below
				// leaves it as it was and only shows the toast.
				contentLayout.setVisibility(View.VISIBLE);
				bindConfig(vipConfigBean);
			}

			@Override
			public void onFailure(RequestError error) {
				loadingBar.setVisibility(View.GONE);
				ToastUtils.show(error.getMessage());
			}
		}).post();
	}

	private void bindConfig(VIPConfigBean vipConfig) {
		this.vipConfig = vipConfig;
		// A non-empty expire time marks an active member, who gets the coloured icon, the date
		// followed by the deadline text, and the member title; a null or empty time falls back to
		// the grey icon and the non-member texts.
		if (vipConfig.getUser_info().getExpire_time() != null && !vipConfig.getUser_info().getExpire_time().equals("")) {
			vipIcon.setImageResource(R.drawable.vip_icon);
			vipDesc.setText(vipConfig.getUser_info().getExpire_time() + getString(R.string.deadline));
			vipTitle.setText(getString(R.string.title_hongyanvip));
		} else {
			vipIcon.setImageResource(R.drawable.vip_icon_grey);
			vipTitle.setText(getString(R.string.str_user_novip));
			vipDesc.setText(getString(R.string.vip_desc_text));
		}

		ImageLoader.getInstance().display(vipConfig.getUser_info().getHeader(), headerImage);

		List<VIPConfigBean.Advert> adverts = vipConfig.getAdvert();
		// Only the first advert is used, and the image is hidden when the list is null or empty or
		// its first entry has an empty src.
		if (adverts != null && adverts.size() > 0 && !TextUtils.isEmpty(adverts.get(0).getSrc())) {
			advertImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().display(adverts.get(0).getSrc(), advertImage);
		} else {
			advertImage.setVisibility(View.GONE);
		}

		// Clearing before rebuilding keeps rows from piling up when the config is bound again on a
		// later resume.
		if (monthlyContainer.getChildCount() > 0) {
			monthlyContainer.removeAllViews();
		}

		if (privilegeContainer.getChildCount() > 0) {
			privilegeContainer.removeAllViews();
		}

		// Each plan gets one row with its month, the price formatted through str_rmb_id, and
		// money_yuan struck through as the former price; with three plans the rows are added at
		// positions 0, 1 and 2.
		if (vipConfig.getSvip_config().size() > 0) {
			for (int i = 0; i < vipConfig.getSvip_config().size(); i++) {
				View itemView = LayoutInflater.from(this).inflate(R.layout.vip_monthly_item, null);
				((TextView) itemView.findViewById(R.id.tv_vip_month)).setText(vipConfig.getSvip_config().get(i).getMonth() + "");
				((TextView) itemView.findViewById(R.id.tv_hongyanbi)).setText(getString(R.string.str_rmb_id, vipConfig.getSvip_config().get(i).getMoney()));
				((TextView) itemView.findViewById(R.id.tv_hongyanbi_yj)).setText(vipConfig.getSvip_config().get(i).getMoney_yuan() + "");
				((TextView) itemView.findViewById(R.id.tv_hongyanbi_yj)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				// The discount label is shown only when its text is non-empty; its colour string
				// goes straight to Color.parseColor, which throws IllegalArgumentException for a
				// value it cannot parse.
				if (vipConfig.getSvip_config().get(i).getYouhuilv().getText() != null && !vipConfig.getSvip_config().get(i).getYouhuilv().getText().equals("")) {
					((TextView) itemView.findViewById(R.id.vip_monthly_youhuilv)).setText(vipConfig.getSvip_config().get(i).getYouhuilv().getText() + "");
					((TextView) itemView.findViewById(R.id.vip_monthly_youhuilv)).setTextColor(Color.parseColor(vipConfig.getSvip_config().get(i).getYouhuilv().getColor()));
				} else {
					itemView.findViewById(R.id.vip_monthly_youhuilv).setVisibility(View.GONE);
				}
				// Only the last row loses its divider.
				if (i == vipConfig.getSvip_config().size() - 1) {
					itemView.findViewById(R.id.line).setVisibility(View.GONE);
				}
				itemView.findViewById(R.id.btn_buy).setOnClickListener(buyClickListener);
				// the button id doubles as the index of its config entry
				itemView.findViewById(R.id.btn_buy).setId(i);

				monthlyContainer.addView(itemView, i);
			}
		}

		// Privilege rows follow the same pattern: icon loaded by URL, title, text, and no divider
		// on the last row.
		if (vipConfig.getSvip_instruction().size() > 0) {
			for (int i = 0; i < vipConfig.getSvip_instruction().size(); i++) {
				View itemView = LayoutInflater.from(this).inflate(R.layout.vip_privilege_item, null);
				ImageLoader.getInstance().display(vipConfig.getSvip_instruction().get(i).getIcon(), (ImageView) itemView.findViewById(R.id.iv_privilege));
				((TextView) itemView.findViewById(R.id.tv_privilege_name)).setText(vipConfig.getSvip_instruction().get(i).getTitle());
				((TextView) itemView.findViewById(R.id.tv_privilege_desc)).setText(vipConfig.getSvip_instruction().get(i).getText());
				if (i == vipConfig.getSvip_instruction().size() - 1) {
					itemView.findViewById(R.id.line).setVisibility(View.GONE);
				}

				privilegeContainer.addView(itemView, i);
			}
		}
	}

	/**
	 * Shared by all buy buttons; v.getId() is the row index set in bindConfig, so with three plans
	 * a tap on the second button reads entry 1 and passes its index, month, money and gold to
	 * BuyActivity.
	 */
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (vipConfig != null) {
				BuyActivity.start(VIPActivity.this, vipConfig.getSvip_config().get(v.getId()).getIndex(),
						vipConfig.getSvip_config().get(v.getId()).getMonth(), vipConfig.getSvip_config().get(v.getId()).getMoney(), vipConfig.getSvip_config().get(v.getId()).getGold());
			}
		}
	};
}
