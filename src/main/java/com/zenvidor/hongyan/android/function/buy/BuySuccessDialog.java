/*
 * Dialog shown after a successful purchase, built from dialog_buyvip_success, with setters for its
 * description text and OK button listener. Dismissing it also ends the host activity with
 * RESULT_OK. Any dismissal path therefore closes the screen.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

public class BuySuccessDialog extends Dialog {

	private Activity activity;
	
	public BuySuccessDialog(Activity activity) {
		super(activity, R.style.common_dialog_style);
		this.activity = activity;
		setContentView(R.layout.dialog_buyvip_success);
	}

	public void setDescText(Spanned description) {
		// If the layout has no tv_desc view, the text is silently not set.
		TextView descTextView = (TextView) findViewById(R.id.tv_desc);
		if (descTextView != null) {
			descTextView.setText(description);
		}
	}

	public void setOkListener(View.OnClickListener listener) {
		Button okButton = (Button) findViewById(R.id.btn_ok);
		if (okButton != null) {
			okButton.setOnClickListener(listener);
		}
	}

	@Override
	public void dismiss() {
		// The result must be set before finish() so it is delivered. finish() is skipped when the
		// activity is already finishing.
		activity.setResult(Activity.RESULT_OK);
		super.dismiss();
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}


}
