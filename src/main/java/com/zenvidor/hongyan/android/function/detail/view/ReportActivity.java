/*
 * Collects a report against the id passed in through the "girlid" extra. The user picks one of
 * four reasons, must type a description and may attach one picture. Reason rows update a single
 * selected icon and reason number. A picture tap opens a shared PicChooserDialog whose result
 * comes back through onActivityResult, which compresses the image, shows it and records it in
 * mPicFile and mHasPic. submitReport checks the inputs, then runs one reused ReportTask behind a
 * non-cancelable progress dialog and finishes the activity on success.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ServerUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.ReportTask;
import com.zenvidor.hongyan.android.function.mine.view.PicChooserDialog;
import com.zenvidor.hongyan.android.function.mine.view.PicChooserDialog.OnPicClearListener;
import com.zenvidor.hongyan.android.utils.BitmapUtils;
import com.zenvidor.hongyan.android.utils.FileUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.BaseObjectRequest;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.io.File;

import org.json.JSONObject;

public class ReportActivity extends SystemBarTintActivity implements View.OnClickListener {
    private View mReasonIcon1;
    private View mReasonIcon2;
    private View mReasonIcon3;
    private View mReasonIcon4;

    private View mSubmitButton;
    /**
     * Icon of the currently chosen reason, null until a reason row is tapped; submitReport tests
     * this field, not mSelectedReason, to decide whether a reason was picked.
     */
    private View mSelectedIcon;
    /**
     * Reason number 1 to 4 matching the tapped row, or -1 while none is chosen; it is sent
     * unchanged to ReportTask.
     */
    private int mSelectedReason = -1;

    private ImageView mPicView;

    /**
     * Decides whether the picture tap opens the chooser in add mode or with clearing enabled; kept
     * in step with mPicFile by onActivityResult and the clear listener.
     */
    private boolean mHasPic = false;
    private String mGirlId;
    
    private EditText mDescriptionEdit;
    
    private ReportTask mReportTask;
    private ProgressDialog mProgressDialog;
    /**
     * Compressed picture passed to the task on submit; null when no picture is attached.
     */
    private File mPicFile;

    /**
     * The id travels in the "girlid" extra, the same key onCreate reads back, so both must stay
     * identical.
     */
    public static void start(Context context, String girlId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("girlid", girlId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        ((SimpleActionBar) findViewById(R.id.title_bar)).setTitle(R.string.report);

        mGirlId = getIntent().getStringExtra("girlid");

        mReasonIcon1 = findViewById(R.id.iv_reason_1);
        mReasonIcon2 = findViewById(R.id.iv_reason_2);
        mReasonIcon3 = findViewById(R.id.iv_reason_3);
        mReasonIcon4 = findViewById(R.id.iv_reason_4);

        // The whole row layouts take the clicks, while the icon views inside them only show the
        // selected state.
        findViewById(R.id.layout_reason1).setOnClickListener(this);
        findViewById(R.id.layout_reason2).setOnClickListener(this);
        findViewById(R.id.layout_reason3).setOnClickListener(this);
        findViewById(R.id.layout_reason4).setOnClickListener(this);

        mDescriptionEdit = (EditText) findViewById(R.id.edittext);
        mSubmitButton = findViewById(R.id.submit);
        mSubmitButton.setOnClickListener(this);
        mPicView = (ImageView) findViewById(R.id.pic);
        mPicView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_reason1) {
            // Unselecting the previous icon before selecting the new one keeps at most one reason
            // highlighted at a time.
            if (mSelectedIcon != null) {
                mSelectedIcon.setSelected(false);
            }
            mReasonIcon1.setSelected(true);
            mSelectedIcon = mReasonIcon1;
            mSelectedReason = 1;
        } else  if (id == R.id.layout_reason2) {
            if (mSelectedIcon != null) {
                mSelectedIcon.setSelected(false);
            }
            mReasonIcon2.setSelected(true);
            mSelectedIcon = mReasonIcon2;
            mSelectedReason = 2;
        } else if (id == R.id.layout_reason3) {
            if (mSelectedIcon != null) {
                mSelectedIcon.setSelected(false);
            }
            mReasonIcon3.setSelected(true);
            mSelectedIcon = mReasonIcon3;
            mSelectedReason = 3;
        } else if (id == R.id.layout_reason4) {
            if (mSelectedIcon != null) {
                mSelectedIcon.setSelected(false);
            }
            mReasonIcon4.setSelected(true);
            mSelectedIcon = mReasonIcon4;
            mSelectedReason = 4;
        } else if (id == R.id.submit) {
            submitReport();
        } else if (id == R.id.pic) {
            // Without a picture the chooser opens without a clear option and with no listener;
            // with one, clearing is enabled and mPicChooserListener resets the picture state.
            if (!mHasPic) {
                String title = getString(R.string.str_handlepic_addpic);
                showPicChooser(title, false, null);
            } else {
                String title = getString(R.string.str_handlepic_tag);
                showPicChooser(title, true, mPicChooserListener);
            }
        }
    }

    /**
     * Every placeholder is null, so the image view shows nothing while loading, for an empty
     * source or on failure.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).showImageForEmptyUri((Drawable) null).showImageForEmptyUri((Drawable) null)
            .showImageOnFail((Drawable) null).build();

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; any other result code leaves the picture state
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    // This request reads the file held by the chooser dialog itself; if the dialog
                    // was never created or holds no file, only a cancel toast is shown.
                    if (mPicChooser == null || mPicChooser.getPhotoFile() == null) {
                        ToastUtils.show(R.string.cancel);
                        return;
                    }
                    // The file returned by compress is both displayed and kept for upload, so the
                    // compressed copy is what gets submitted.
                    mPicFile = BitmapUtils.compress(mPicChooser.getPhotoFile());
                    ImageLoader.getInstance().display(mPicFile, mPicView, mImageOptions);

                    mHasPic = true;
                    break;

                case 10001:
                    if (null == data || null == data.getData()) {
                        if (RESULT_CANCELED == resultCode) {
                            ToastUtils.show(R.string.cancel);
                            return;
                        }
                    } else {
                        Uri temporaryFileUri = data.getData();
                        // The returned Uri is turned into a file path; when no path can be
                        // resolved, the earlier picture, if any, stays in place.
                        String filePath = FileUtils.getPath(this, temporaryFileUri);
                        if (filePath != null) {
                            mPicFile = BitmapUtils.compress(new File(filePath));
                            ImageLoader.getInstance().display(mPicFile, mPicView, mImageOptions);

                            mHasPic = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clearing restores the add-picture drawable and drops the file, so the next submit sends no
     * picture.
     */
    private OnPicClearListener mPicChooserListener = new OnPicClearListener() {
        @Override
        public void onClear() {
            mHasPic = false;
            mPicView.setImageResource(R.drawable.addid_btn_selector);
            mPicFile = null;
        }
    };

    private PicChooserDialog mPicChooser = null;
    /**
     * A new chooser is opened only when none is showing; one dialog instance is created lazily and
     * reused, anchored to the report container.
     */
    private void showPicChooser(String title, boolean enableClear, OnPicClearListener listener) {
        if (mPicChooser == null || !mPicChooser.isShowing()) {
            if (mPicChooser == null) {
                mPicChooser = new PicChooserDialog(this);
            }
            mPicChooser.show(findViewById(R.id.report_container), title, enableClear, listener);
        }
    }

    private void submitReport() {
        // Checks run in order, reason first, then description; each failure shows a toast and
        // returns before any network work.
        if (mSelectedIcon == null) {
            ToastUtils.show(R.string.select_report_classfy);
            return;
        }

        // The text is trimmed, so a description of only spaces counts as empty.
        String description = mDescriptionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            ToastUtils.show(R.string.input_reason);
            return;
        }

        String url;
        // Logged-in users post to the endpoint built by buildApiUrl; everyone else gets the one
        // built by buildBeautyApiUrl.
        if (AccountManager.getInstance().isLogin()) {
            url = ServerUrls.buildApiUrl("jubaopost");
        } else {
            url = ServerUrls.buildBeautyApiUrl("jubaouser");
        }

        // Taps while a task is still running are ignored, which prevents duplicate submissions.
        if (mReportTask != null && mReportTask.isRunning()) {
            return;
        }
        
        // The task is built once and reused; the URL it receives is the one computed on the first
        // submit.
        if (mReportTask == null) {
            mReportTask = new ReportTask(url, new BaseObjectRequest.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // On success the dialog is closed, the activity finishes and a success toast
                    // is shown.
                    dismissUploadDialog();
                    finish();
                    ToastUtils.show(R.string.str_jubao_success);
                }

                @Override
                public void onError(RequestError error) {
                    // On error the activity stays open with its inputs intact so the user can
                    // submit again.
                    dismissUploadDialog();
                    ToastUtils.show(R.string.upload_failed_and_retry);
                }
            });
        }

        // The payload is set before start; mPicFile may be null when no picture was chosen.
        mReportTask.submit(description, mSelectedReason, mGirlId, mPicFile);
        mReportTask.start();
        
        showUploadDialog();
    }

    private void showUploadDialog() {
        // Created lazily and made non-cancelable so the user cannot dismiss it while the upload
        // runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.uploading));
            mProgressDialog.setCancelable(false);
        }
        
        // The isFinishing check avoids showing a dialog on an activity that is being torn down.
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissUploadDialog() {
        // Dismisses only a dialog that exists, is showing and belongs to an activity that is not
        // finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
}
