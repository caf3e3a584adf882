/*
 * Loads the image named by the url extra into a full-screen view, and closes when that image is
 * tapped.
 */
package com.zenvidor.hongyan.android.function.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * Shows the image at the url it is handed, full screen; a tap closes it.
 */
public class ImageDetailActivity extends IActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        ImageView imageView = (ImageView) findViewById(R.id.image_detail);
        // When the url extra is missing, getStringExtra gives null, and that null is what
        // ImageLoader receives.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), imageView);
        // Only a tap on the image closes the screen; the back key still works as it does for any
        // Activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
