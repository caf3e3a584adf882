// Stand-in for the video player SDK com.qukan.playsdk (not served by any registry): a plain
// stand-in for a player device. It decodes and renders nothing; it takes a data source, "plays" it
// on the clock and reports prepared, info, completion and error to its listeners on the main
// looper. See README.
package com.qukan.playsdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import standin.api.ApiServer;
import standin.api.State;

/**
 * Plays a stream URL (rtmp, rtsp, http or https, with a host and a path); any other source fails
 * to prepare (error 1). A live stream (option "is-live" 1) plays until it is stopped, or completes
 * once the API server stand-in's state has the live of that stream ended (checked each
 * {@link #LIVE_CHECK} ms); a recording lasts {@link #RECORDING_LENGTH} and then completes. Every
 * video is 640x360.
 */
public class QkMediaPlayer implements IMediaPlayer {

    public static final long RECORDING_LENGTH = 60000;
    public static final long LIVE_CHECK = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri source;
    private boolean live;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;

    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = RECORDING_LENGTH;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(QkMediaPlayer.this);
            }
        }
    };

    private final Runnable liveCheck = new Runnable() {
        @Override
        public void run() {
            if (!liveEnded()) {
                handler.postDelayed(this, LIVE_CHECK);
                return;
            }
            pause();
            if (completionListener != null) {
                completionListener.onCompletion(QkMediaPlayer.this);
            }
        }
    };

    /** Whether a live of the API server stand-in's state streams this source and has ended. */
    private boolean liveEnded() {
        ApiServer server = ApiServer.get();
        synchronized (server) {
            for (JsonElement element : server.state().list("lives")) {
                JsonObject live = element.getAsJsonObject();
                if (source.toString().equals(live.get("rtmp_url").getAsString())) {
                    return State.num(live, "end") == 1;
                }
            }
        }
        return false;
    }

    /**
     * Only the "is-live" option is read here and every other option is ignored, whereas a real
     * player applies the options it is given to its playback.
     */
    public void setOption(int category, String name, long value) {
        if ("is-live".equals(name)) {
            live = value == 1;
        }
    }

    /**
     * The context and headers are ignored and only the URI is kept, whereas a real player sends
     * such headers with its requests for an HTTP source.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        source = uri;
    }

    public void setDataSource(String path) {
        source = Uri.parse(path);
    }

    /**
     * The surface is ignored and no frame is ever drawn in this stub, whereas a real player
     * renders the video onto the surface it is given.
     */
    public void setSurface(Surface surface) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void prepareAsync() {
        final boolean playable = source != null
                && Arrays.asList("rtmp", "rtsp", "http", "https").contains(source.getScheme())
                && !TextUtils.isEmpty(source.getHost()) && source.getPathSegments().size() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    if (errorListener != null) {
                        errorListener.onError(QkMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                for (int percent : new int[]{50, 100}) {
                    if (bufferingUpdateListener != null) {
                        bufferingUpdateListener.onBufferingUpdate(QkMediaPlayer.this, percent);
                    }
                    if (infoListener != null) {
                        infoListener.onInfo(QkMediaPlayer.this, 704, percent);
                    }
                }
                prepared = true;
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(QkMediaPlayer.this, getVideoWidth(), getVideoHeight(), 1, 1);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(QkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!live) {
            handler.postDelayed(complete, RECORDING_LENGTH - position);
        } else {
            handler.postDelayed(liveCheck, LIVE_CHECK);
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
        handler.removeCallbacks(liveCheck);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        stop();
        handler.removeCallbacksAndMessages(null);
        source = null;
        position = 0;
    }

    public void release() {
        reset();
        preparedListener = null;
        videoSizeChangedListener = null;
        completionListener = null;
        errorListener = null;
        bufferingUpdateListener = null;
        infoListener = null;
        seekCompleteListener = null;
    }

    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, RECORDING_LENGTH));
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(QkMediaPlayer.this);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 0 for a live stream, which has no end.
     */
    public long getDuration() {
        return live || !prepared ? 0 : RECORDING_LENGTH;
    }

    public long getCurrentPosition() {
        long now = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        return live ? now : Math.min(now, RECORDING_LENGTH);
    }

    @Override
    public int getVideoWidth() {
        return prepared ? 640 : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? 360 : 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }
}
