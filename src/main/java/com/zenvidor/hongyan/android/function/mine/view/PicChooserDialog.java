/*
 * Shows a focusable bottom popup with camera, gallery, clear and cancel buttons. show resets the
 * title, the clear button's visibility and the listener on each call. A tap on any wired button
 * runs the matching action and then always dismisses the popup. For the camera, it first creates a
 * new cache file and shares it through FileProvider, keeping it in photoFile so the host activity
 * can read it in onActivityResult.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import java.io.File;

/**
 * A bottom sheet to pick a picture: the camera answers the activity's request 10000 (the photo is
 * getPhotoFile()), the gallery request 10001 (the picture's Uri in the result). With clearing
 * enabled it also offers to remove the current picture.
 */
public class PicChooserDialog extends PopupWindow implements View.OnClickListener {

    public interface OnPicClearListener {
        void onClear();
    }

    private final Activity activity;
    private final TextView titleText;
    private final View clearButton;
    /**
     * Replaced on each show. When it is null, a clear tap only dismisses the popup.
     */
    private OnPicClearListener clearListener;
    /**
     * Set only by the camera button and kept across later taps, so it names the last camera file.
     */
    private File photoFile;

    public PicChooserDialog(Activity activity) {
        // The true focusable flag lets the popup take touches and the back key.
        super(activity.getLayoutInflater().inflate(R.layout.dialog_pic_chooser, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View content = getContentView();
        titleText = (TextView) content.findViewById(R.id.tv_pic_chooser_title);
        clearButton = content.findViewById(R.id.btn_pic_clear);
        content.findViewById(R.id.btn_pic_camera).setOnClickListener(this);
        content.findViewById(R.id.btn_pic_gallery).setOnClickListener(this);
        content.findViewById(R.id.btn_pic_cancel).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Setting any background drawable, even a transparent one, lets outside taps and the back
        // key dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor, String title, boolean enableClear, OnPicClearListener listener) {
        titleText.setText(title);
        clearButton.setVisibility(enableClear ? View.VISIBLE : View.GONE);
        clearListener = listener;
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The file the camera was asked to write, or null before the camera was chosen.
     */
    public File getPhotoFile() {
        return photoFile;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pic_camera) {
            // The millisecond stamp gives each camera tap its own file name in the app cache.
            photoFile = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match a provider declared as the package name plus .fileprovider,
            // or getUriForFile throws IllegalArgumentException.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", photoFile));
            // Lets the camera app write to the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, 10000);
        } else if (id == R.id.btn_pic_gallery) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 10001);
        } else if (id == R.id.btn_pic_clear && clearListener != null) {
            clearListener.onClear();
        }
        dismiss();
    }
}
