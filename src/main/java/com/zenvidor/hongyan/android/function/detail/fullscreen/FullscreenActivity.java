/*
 * Shows one image full screen in one of two modes, chosen by the "is_video" extra. In album mode
 * only the position and count travel in the intent; the item's URL is read from GirlDetailCache,
 * so the cache must still hold the detail the position refers to. In video mode the nickname and
 * cover URL travel in the intent and the cache is not read.
 */
package com.zenvidor.hongyan.android.function.detail.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.detail.bean.GirlDetailBean;
import com.zenvidor.hongyan.android.function.detail.data.GirlDetailCache;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * Shows one album item of the open profile full size (position of count), or a beauty's video by
 * its cover.
 */
public class FullscreenActivity extends SystemBarTintActivity {

    /**
     * Album mode: position is zero-based in the cached item list, and count is used only for the
     * title.
     */
    public static void start(Context context, String girlId, int position, int count) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("count", count);
        context.startActivity(intent);
    }

    /**
     * Video mode: the nickname becomes the title and the cover image is shown.
     */
    public static void start(Context context, String girlId, String nickname, String videoCover, String videoUrl,
                             int videoId, int position, boolean isVideo) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("video_cover", videoCover);
        intent.putExtra("position", position);
        intent.putExtra("is_video", isVideo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        Intent intent = getIntent();
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.iv_fullscreen);
        // Defaults to 0 when the extra is missing, so the first item is shown.
        int position = intent.getIntExtra("position", 0);
        // Missing is_video counts as false, so intents from the album-mode start take the else
        // branch.
        if (intent.getBooleanExtra("is_video", false)) {
            actionBar.setTitle(intent.getStringExtra("nickname"));
            ImageLoader.getInstance().displayImage(intent.getStringExtra("video_cover"), imageView);
        } else {
            // Shown one-based: position 2 with count 5 gives the values 3 and 5 to the format
            // string.
            actionBar.setTitle(getString(R.string.str_fullscreen_position, position + 1, intent.getIntExtra("count", 0)));
            GirlDetailBean detail = GirlDetailCache.getInstance().getGirlDetail();
            // Requires a non-null cached detail and a position below the list's size; otherwise
            // getGirlDetail or get throws.
            ImageLoader.getInstance().displayImage(detail.getmHeadVideoUrlBeans().get(position).getmUrl(), imageView);
        }
    }
}
