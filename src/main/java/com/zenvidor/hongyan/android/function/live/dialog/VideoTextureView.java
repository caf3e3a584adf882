/*
 * Plays one video URI in a TextureView through a QkMediaPlayer, sizes the view to the video's
 * aspect ratio, and drives an optional MediaController and buffering indicator. setVideoURI only
 * stores the source; the player is built in openVideo once both a URI and a Surface exist, and
 * that normally happens from onSurfaceTextureAvailable. openVideo configures a fresh player, wires
 * the internal listeners and starts async preparation, and the internal prepared listener then
 * starts playback. The internal listeners update the shared state (playState, prepared, buffering,
 * video size) before forwarding to the optional outer listeners. In live mode the player gets
 * different options, errors become a buffering state, and the stream is reopened when the network
 * comes back while buffering.
 */
package com.zenvidor.hongyan.android.function.live.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.AppLog;
import com.zenvidor.hongyan.android.common.ConnectChangeReceiver;
import com.zenvidor.hongyan.android.function.live.MediaController;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.qukan.playsdk.IMediaPlayer;
import com.qukan.playsdk.QLog;
import com.qukan.playsdk.QkMediaPlayer;

import java.util.List;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {
    private static final String TAG = VideoTextureView.class.getSimpleName();

    /**
     * Null before the first openVideo, after releasePlayer and after completion, so every use
     * below checks it first.
     */
    private volatile QkMediaPlayer mediaPlayer = null;
    /**
     * Wraps the current SurfaceTexture. It is set when the texture becomes available and cleared
     * when it is destroyed, and openVideo does nothing while it is null.
     */
    private Surface surface;
    // 0: original size, 2: fill both dimensions, 3: fit parent (default)
    private int videoLayoutMode = 3;
    private Uri videoUri;
    private int videoWidth;
    private int videoHeight;
    /**
     * Sample aspect ratio numerator and denominator from the size-changed callback, applied in
     * setVideoLayout only when both are positive.
     */
    private int sarWidth;
    private int sarHeight;

    /**
     * Set in onPrepared and never reset in this class, so after the first preparation it marks
     * later opens as reopens, both for the surface path and the network event.
     */
    private boolean prepared = false;
    private boolean buffering = false;
    /**
     * Actual player state, one of the STATE_ constants; targetState records what callers last
     * asked for through start and pause.
     */
    private int playState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private MediaController mediaController;
    /**
     * duration is set to -1 on each open and returned only while no player exists; seekOnPrepare
     * holds a replay position saved on surface loss and is applied once after preparation.
     */
    private long duration, seekOnPrepare;
    private int bufferPercentage;
    private View bufferingIndicator;
    private TextView bufferingMessage;

    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    /**
     * Defaults to live; it selects player options, error handling, buffering text and whether the
     * position is kept on surface loss.
     */
    private boolean isLive = true;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view listens to its own texture, so the surface lifecycle is what opens and rebinds
        // the player.
        setSurfaceTextureListener(this);
        setKeepScreenOn(true);
        playState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with detach so network events reach onEventMainThread only while
        // the view is attached.
        sfApplication.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sfApplication.getEventBus().unregister(this);
    }

    /**
     * Called on the main thread for each network change event. For example, lastStatus 1 and
     * currentState 2 shows the wifi-to-mobile toast, and lastStatus 0 with currentState 1 shows
     * wifi connected.
     */
    public void onEventMainThread(ConnectChangeReceiver.NetworkState event) {
        AppLog.log(TAG, "NetworkState lastStatus= " + event.getLastStatus() + " curState= " + event.getCurrentState());
        // network states: 0 = none, 1 = wifi, 2 = mobile
        if (event.getLastStatus() == 1 && event.getCurrentState() == 2) {
            ToastUtils.show(R.string.switch_wifi_to_mobile);
        } else if (event.getLastStatus() != 0 && event.getCurrentState() == 0) {
            ToastUtils.show(R.string.network_unconnected);
        } else if (event.getLastStatus() == 0) {
            if (event.getCurrentState() == 1) {
                ToastUtils.show(R.string.wifi_connected);
            } else if (event.getCurrentState() == 2) {
                ToastUtils.show(R.string.mobile_connected);
            }
        }
        // A live stream is reopened only if it has been prepared before, has not completed, is
        // still buffering (including the synthetic buffering set by the error path) and the event
        // reports a connection.
        if (isLive && playState != STATE_PLAYBACK_COMPLETED && prepared && buffering && event.isConnected()) {
            openVideo();
        }
    }

    /**
     * 设置直播
     */
    public void setIsLiveOrReplay(boolean isLive) {
        this.isLive = isLive;
    }

    /**
     * 设置显示模式
     */
    public void setVideoLayout(int layoutMode) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Uses the screen size from DensityUtils, not the parent's size. The view must already
        // have layout params, because lp is written as soon as the video size is known.
        Pair<Integer, Integer> windowSize = Pair.create(DensityUtils.screenWidth, DensityUtils.screenHeight);
        int windowWidth = windowSize.first;
        int windowHeight = windowSize.second;
        float windowRatio = windowWidth / (float) windowHeight;
        int sarWidth = this.sarWidth;
        int sarHeight = this.sarHeight;

        if (videoHeight > 0 && videoWidth > 0) {
            float videoRatio = videoWidth / (float) videoHeight;
            // Corrects the ratio for non-square pixels, e.g. a 720x576 frame with SAR 16:15 gives
            // 1.25 * 16 / 15 = 1.333.
            if (sarWidth > 0 && sarHeight > 0) {
                videoRatio = videoRatio * sarWidth / sarHeight;
            }

            int height = videoHeight;
            int width = videoWidth;
            // Mode 0 keeps the native height only when the video fits inside the window; a larger
            // video falls through to the last branch.
            if (layoutMode == 0 && width < windowWidth && height < windowHeight) {
                lp.width = (int) (height * videoRatio);
                lp.height = height;
            }
            else if (layoutMode == 3) {
                // With a 1080x1920 window (0.5625) and a 1280x720 video (1.778), windowRatio is
                // not greater, so width = 1920 * 1.778 = 3413 and height = 1920. The view fills
                // the height and overflows the width.
                lp.width = windowRatio > videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
                lp.height = windowRatio < videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
            }
            else {
                // Mode 2 stretches to exactly windowWidth x windowHeight. Any other mode fits
                // inside: the same 1280x720 video gives width 1080 and height 1080 / 1.778 = 607.
                boolean fullFit = layoutMode == 2;
                lp.width = (fullFit || windowRatio < videoRatio)
                       ? windowWidth
                       : (int) (windowHeight * videoRatio);
                lp.height = (fullFit || windowRatio > videoRatio)
                       ? windowHeight
                       : (int) (windowWidth / videoRatio);
            }
            setLayoutParams(lp);
            Log.i(TAG, String.format("VIDEO; layout:%d, %dx%dx%f[SAR:%d:%d], Surface: %dx%d, LP: %dx%d, Window: %dx%dx%f",
                    layoutMode, videoWidth, videoHeight, videoRatio, this.sarWidth, this.sarHeight,
                    width, height, lp.width, lp.height, windowWidth, windowHeight, windowRatio));
        }

        // Stored even when the video size is still unknown, so the size-changed listener can
        // reapply it later.
        videoLayoutMode = layoutMode;
    }


    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer player,
                        int width, int height, int sarNum, int sarDen) {
                    AppLog.d(TAG, String.format("onVideoSizeChanged: (%dx%d)", width, height));

                    // Takes the dimensions from the player rather than the callback arguments,
                    // then relayouts with the remembered mode.
                    videoWidth = player.getVideoWidth();
                    videoHeight = player.getVideoHeight();
                    sarWidth = sarNum;
                    sarHeight = sarDen;
                    setVideoLayout(videoLayoutMode);
                }
            };

    private IMediaPlayer.OnPreparedListener internalPreparedListener =
            new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer player) {
                    AppLog.d(TAG, "onPrepared");
                    // playState stays PREPARED even after start() below, so isPlaying relies on
                    // the player's own isPlaying.
                    prepared = true;
                    playState = STATE_PREPARED;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mediaPlayer);
                    }
                    if (mediaController != null) {
                        mediaController.onPlayerPrepared();
                        mediaController.setPlaying(true);
                    }

                    videoWidth = player.getVideoWidth();
                    videoHeight = player.getVideoHeight();

                    // A saved replay position is consumed once and reset. While that seek runs,
                    // the buffering indicator is left as it is instead of being hidden.
                    if (seekOnPrepare > 0 && mediaPlayer != null) {
                        mediaPlayer.seekTo(seekOnPrepare);
                        seekOnPrepare = 0;
                    }
                    else {
                        hideBuffering();
                    }
                    // Playback starts right after preparation in every case, whatever targetState
                    // says.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    if (mediaController != null) {
                        mediaController.onPlayerStarted();
                    }
                }
            };

    private IMediaPlayer.OnCompletionListener internalCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer player) {
                    AppLog.d(TAG, "onCompletion");
                    // The player is stopped and released here, and the COMPLETED state stops
                    // onSurfaceTextureAvailable and the network handler from reopening it.
                    playState = STATE_PLAYBACK_COMPLETED;
                    targetState = STATE_PLAYBACK_COMPLETED;
                    if (mediaController != null) {
                        mediaController.onPlayerCompleted();
                    }
                    if (completionListener != null) {
                        completionListener.onCompletion(mediaPlayer);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            };

    private IMediaPlayer.OnErrorListener internalErrorListener =
            new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer player, int what, int extra) {
                    AppLog.d(TAG, String.format("Error: %d, %d", what, extra));
                    playState = STATE_ERROR;
                    targetState = STATE_ERROR;

                    // An outer error listener returning true takes over handling. Otherwise a live
                    // stream is put into the buffering state, which lets a later network event
                    // reopen it, while a replay is reported to the outer completion listener
                    // without releasing the player.
                    if (errorListener == null || !errorListener.onError(mediaPlayer, what, extra)) {

                        if (isLive) {
                            // live streams treat errors as buffering start (701)
                            internalInfoListener.onInfo(mediaPlayer, 701, 0);
                        } else {
                            if (completionListener != null) {
                                completionListener.onCompletion(mediaPlayer);
                            }
                        }

                    }
                    // Always reports the error as handled, for both live and replay.
                    return true;
                }
            };

    private IMediaPlayer.OnBufferingUpdateListener internalBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer player, int percent) {
                    // Stored for getBufferPercentage, which the MediaController reads.
                    bufferPercentage = percent;
                    if (bufferingUpdateListener != null) {
                        bufferingUpdateListener.onBufferingUpdate(player, percent);
                    }
                }
            };

    private IMediaPlayer.OnInfoListener internalInfoListener =
            new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer player, int what, int extra) {
                    AppLog.d(TAG, String.format("onInfo: (%d, %d)", what, extra));
                    // The outer info listener is asked first, and returning true suppresses the
                    // built-in indicator handling.
                    if (infoListener == null || !infoListener.onInfo(player, what, extra)) {
                        if (mediaPlayer != null) {
                            if (what == 701) {
                                AppLog.d(TAG, "onInfo: (MEDIA_INFO_BUFFERING_START)");
                                buffering = true;
                                showBuffering();
                            } else if (what == 702) {
                                AppLog.d(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");
                                buffering = false;
                                if (bufferingIndicator != null) {
                                    bufferingIndicator.setVisibility(View.GONE);
                                }
                            } else if (what == 704) {
                                AppLog.log(TAG, String.format("onInfo: (MEDIA_INFO_BUFFERING_QUEUE_INFO extra=%s", extra));
                                if (bufferingIndicator != null) {
                                    // For queue info, extra acts as a percentage: 40 shows the
                                    // percent text with 40, and 100 or more hides the indicator.
                                    if (extra >= 100) {
                                        bufferingIndicator.setVisibility(View.GONE);
                                    } else {
                                        bufferingMessage.setText(getContext().getString(R.string.buffering_percent, extra));
                                    }
                                }
                            }
                        }
                    }

                    return true;
                }
            };

    private IMediaPlayer.OnSeekCompleteListener internalSeekCompleteListener =
            new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer player) {
                    AppLog.d(TAG, "OnSeekCompleteListener");
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(player);
                    }
                }
            };

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        // Only records the source and clears any saved position; playback begins when a surface is
        // available or reopen is called.
        videoUri = uri;
        seekOnPrepare = 0;
        requestLayout();
        invalidate();
    }

    private void pauseMusicPlayback() {
        // Broadcasts a pause command to the system music service before this view plays audio.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);
    }

    private void openVideo() {
        if (videoUri == null || surface == null) {
            return;
        }

        pauseMusicPlayback();
        // Drops any previous player but keeps targetState, so a reopen does not forget the
        // caller's request.
        releasePlayer(false);
        try {
            // Duration stays -1 until a player reports one; the buffer percentage restarts from
            // zero for the new stream.
            duration = -1;
            bufferPercentage = 0;
            mediaPlayer = new QkMediaPlayer();
            mediaPlayer.setOption(4, "overlay-format", 842225234L);
            mediaPlayer.setOption(1, "max_delay", 250L);
            mediaPlayer.setOption(1, "probesize", 204800L);
            mediaPlayer.setOption(1, "analyzeduration", 300000L);

            // Live streams get three extra player options, while replay only sets is-live to 0.
            if (isLive) {
                mediaPlayer.setOption(4, "packet-buffering", 0L);
                mediaPlayer.setOption(4, "infbuf", 1L);
                mediaPlayer.setOption(4, "is-live", 1L);
            } else {
                mediaPlayer.setOption(4, "is-live", 0L);
            }

            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingUpdateListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);

            if (videoUri != null) {
                // Above API level 14 the context overload is used with no headers; older levels
                // pass the URI as a string.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mediaPlayer.setDataSource(getContext(), videoUri, null);
                } else {
                    mediaPlayer.setDataSource(videoUri.toString());
                }
            }

            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();

            // While PREPARING, isInPlaybackState is false, so start and pause only record their
            // target until onPrepared runs.
            playState = STATE_PREPARING;
            attachMediaController();
        } catch (Exception ex) {
            QLog.e(ex);
            internalErrorListener.onError(mediaPlayer, 1, 0);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    /**
     * Reset comes before release. openVideo passes false to keep targetState, and the state and
     * audio focus are changed only when a player existed.
     */
    public void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)null);
        }
    }

    /**
     * Takes effect at once only if a player exists; otherwise openVideo attaches the controller
     * after the next open.
     */
    public void setMediaController(MediaController controller) {
        mediaController = controller;
        attachMediaController();
    }

    /**
     * Hides the previous indicator before swapping. The new view should contain a buffering_msg
     * TextView, because showBuffering and queue info write to it.
     */
    public void setMediaBufferingIndicator(View view) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
        bufferingIndicator = view;

        if (bufferingIndicator != null) {
            bufferingMessage = (TextView) view.findViewById(R.id.buffering_msg);
        }
    }

    public void showBuffering() {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.VISIBLE);
            // Live streams show plain buffering text; replays start the percent text at 0.
            if (isLive) {
                bufferingMessage.setText(R.string.buffering);
            } else {
                bufferingMessage.setText(getContext().getString(R.string.buffering_percent, 0));
            }
        }
    }

    private void hideBuffering() {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // Anchors the controller to the parent when the parent is a View, else to this view,
            // and names the file after the last URI path segment or the string "null".
            View anchorView = getParent() instanceof View ?
                    (View)getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setPlaying(isPlaying());
            if (videoUri != null) {
                List<String> pathSegments = videoUri.getPathSegments();
                String anchor = pathSegments == null || pathSegments.isEmpty() ?
                                "null" : pathSegments.get(pathSegments.size() - 1);
                mediaController.setFileName(anchor);
            }
        }
    }

    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Only PREPARED, PLAYING, PAUSED and COMPLETED count, and only with a live player. Completion
     * nulls the player, so a completed view reports false.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                playState != STATE_ERROR &&
                playState != STATE_IDLE &&
                playState != STATE_PREPARING);
    }

    /**
     * Toggles the controller and returns false, so this view does not keep the rest of the touch
     * gesture after its down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys go straight to the default handling without touching
        // the controller.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isKeyCodeSupported && mediaController != null) {
            // Play/pause keys toggle playback and are consumed. Stop pauses only while playing,
            // other keys toggle the controller, and both still reach super.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_SPACE) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP &&
                    isPlaying()) {
                pause();
            } else {
                toggleMediaController();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AppLog.d(TAG, "onSurfaceTextureAvailable");
        // After completion a new surface is ignored. Otherwise, without a player, a view that was
        // prepared before shows buffering and reopens; with a player, the new surface is attached
        // and playback resumes.
        if (playState != STATE_PLAYBACK_COMPLETED) {
            this.surface = new Surface(surface);
            if (mediaPlayer == null) {
                if (prepared && bufferingIndicator != null) {
                    showBuffering();
                }
                openVideo();
            }
            else {
                mediaPlayer.setSurface(this.surface);
                start();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AppLog.d(TAG, "onSurfaceTextureDestroyed");
        // A replay keeps its position for the next preparation, while a live stream restarts at
        // the live edge.
        if (mediaPlayer != null && !isLive) {
            seekOnPrepare = mediaPlayer.getCurrentPosition();
        }
        this.surface = null;
        // Returning false tells TextureView not to release the SurfaceTexture itself, and the
        // player is kept alive.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    public void reopen() {
        openVideo();
    }

    @Override
    public void start() {
        // Outside a playback state this only records the target, which does not start playback
        // later on its own.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // With no player this returns the stored duration: 0 before any open, and -1 after an open
        // whose player was later released.
        return mediaPlayer != null ? (int) mediaPlayer.getDuration() : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void seekTo(long pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        // Requires both a playback state and the player's own isPlaying, so a prepared but paused
        // player reports false.
        return isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPlayingNow() {
        return isPlaying();
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }
}
