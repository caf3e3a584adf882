/*
 * Shows a cover image and, through setVideo, starts a QkMediaPlayer for the video. Playback begins
 * only from the prepared callback, because prepareAsync returns before the player is ready. stop
 * releases that player and clears the field, so a second stop does nothing.
 */
package com.zenvidor.hongyan.android.function.message.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.qukan.playsdk.IMediaPlayer;
import com.qukan.playsdk.QkMediaPlayer;
import com.zenvidor.hongyan.android.function.message.bean.UserYoupiaoInfo;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;

/**
 * The beauty's self-introduction video in the chat header: it shows the video's cover and plays
 * the video through the player, which starts once it has prepared.
 */
public class ImVideoView extends ImageView {

    private QkMediaPlayer player;

    public ImVideoView(Context context) {
        super(context);
        // CENTER_CROP makes the cover fill the whole view, cropping whatever overflows.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The stamp balance plays no part in the video. */
    public void setUserYoupiaoInfo(UserYoupiaoInfo youpiaoInfo) {
    }

    public void setVideo(String video, String img, Activity activity) {
        ImageLoader.getInstance().displayImage(img, this);
        // The final local copy lets the listener start this exact player, even if the field is
        // later replaced or cleared.
        final QkMediaPlayer player = new QkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                player.start();
            }
        });
        player.setDataSource(activity, Uri.parse(video), null);
        player.prepareAsync();
        this.player = player;
    }

    /** Stops the video and releases the player; the cover stays. */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
