/*
 * Sets up an action bar whose back button finishes the activity, then shows one picture taken from
 * the Message parcelable in the intent, preferring the local file over the thumbnail.
 */
package com.zenvidor.hongyan.android.function.message;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * The picture of a chat's image message (the "message" extra), full size.
 */
public class ImPicturePagerActivity extends SystemBarTintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_picture_pager);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_picture);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra must be present and hold ImageMessage content; otherwise the next lines fail
        // with a null pointer or a cast error.
        Message message = getIntent().getParcelableExtra("message");
        ImageMessage image = (ImageMessage) message.getContent();
        // Uses the local URI when there is one, otherwise the thumbnail, so an image with no local
        // copy shows from its thumbnail.
        Uri uri = image.getLocalUri() != null ? image.getLocalUri() : image.getThumUri();
        ((ImageView) findViewById(R.id.picture_iv)).setImageURI(uri);
    }
}
