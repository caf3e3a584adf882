/*
 * A Handler tick runs updateTime at once and then every second while playing is true, and
 * setPlaying is the one switch that starts or stops it; the player callbacks and the play button
 * all go through it. updateTime reports the position with the time difference added and, in a
 * replay, refreshes the seek bar and time text. The player must be set before any time is read,
 * and release stops the tick and drops the player.
 */
package com.zenvidor.hongyan.android.function.live;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import java.util.Locale;

/**
 * Drives a player's controls: while it plays, tells the time (the position, plus the live's running
 * time in seconds before the viewer came) every second, and in a replay shows it on the control
 * view (play/pause, seek bar, time), which a tap on the video shows and hides unless that is off.
 */
public class MediaController {

    /**
     * What the controller needs of the player; positions and durations are in milliseconds, as
     * format divides them by 1000.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();

        void seekTo(long pos);

        boolean isPlaying();

        boolean isPlayingNow();
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int time);
    }

    /**
     * Made with the constructing thread's looper, so the tick and its view updates run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private MediaPlayerControl player;
    private MediaControlView controlView;
    private OnTimeChangedListener timeChangedListener;
    private boolean showOnTouch = true;
    /**
     * True by default, so the seek bar and time text stay untouched until setLive(false).
     */
    private boolean live = true;
    private boolean playing;
    /**
     * In seconds; multiplied by 1000 before being added to the position in milliseconds.
     */
    private long timeDiff;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTime();
            if (playing) {
                // Reposts only while playing, so a tick already running when playing turns false
                // ends the loop.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context) {
    }

    public void setShowOnTouch(boolean showOnTouch) {
        this.showOnTouch = showOnTouch;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * The control view sits in the room's own layout, so it needs no anchor.
     */
    public void setAnchorView(View anchorView) {
    }

    /**
     * The controls show no file name.
     */
    public void setFileName(String fileName) {
    }

    /**
     * The replay's controls, or null in a live room.
     */
    public void setControlView(MediaControlView view) {
        controlView = view;
        if (view == null) {
            return;
        }
        // Setting a view also shows it, whatever showOnTouch says.
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.media_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // Both branches go through setPlaying so the tick and the icon follow the button.
                if (player.isPlaying()) {
                    player.pause();
                    setPlaying(false);
                } else {
                    player.start();
                    setPlaying(true);
                }
            }
        });
        ((SeekBar) view.findViewById(R.id.media_seek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from updateTime arrives with fromUser false
                // and never seeks.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Removing first keeps at most one tick queued when setPlaying(true) comes twice.
        handler.removeCallbacks(tick);
        if (playing) {
            // post rather than postDelayed, so the time updates at once and then each second.
            handler.post(tick);
        }
        if (controlView != null) {
            ((ImageView) controlView.findViewById(R.id.media_play)).setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    public void onPlayerPrepared() {
        updateTime();
    }

    public void onPlayerStarted() {
        setPlaying(true);
    }

    public void onPlayerCompleted() {
        // Reads the final position before the tick stops.
        updateTime();
        setPlaying(false);
    }

    public boolean isShowing() {
        return controlView != null && controlView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // With showOnTouch false the visibility stays as it is, so a tap neither shows nor hides
        // the controls.
        if (controlView != null && showOnTouch) {
            controlView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (controlView != null && showOnTouch) {
            controlView.setVisibility(View.GONE);
        }
    }

    public void release() {
        setPlaying(false);
        player = null;
    }

    private void updateTime() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        if (timeChangedListener != null) {
            // Example: position 5000 ms with timeDiff 120 s reports 125000.
            timeChangedListener.onTimeChanged((int) (position + timeDiff * 1000));
        }
        if (controlView != null && !live) {
            SeekBar seekBar = (SeekBar) controlView.findViewById(R.id.media_seek);
            // A negative duration is clamped to 0 for the seek bar's maximum.
            seekBar.setMax(Math.max(player.getDuration(), 0));
            seekBar.setProgress(position);
            ((TextView) controlView.findViewById(R.id.media_time)).setText(format(position) + "/" + format(player.getDuration()));
        }
    }

    private static String format(int ms) {
        // Example: 125000 ms is 125 s, shown as 02:05; minutes never wrap into hours, so 3600000
        // ms shows 60:00.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
