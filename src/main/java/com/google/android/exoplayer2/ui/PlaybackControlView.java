/*
 * Inflates a control panel and routes its buttons: play/pause and the seek bar act on the player
 * directly, the record and download buttons run Runnables set by the host, and the menu, episodes,
 * quality, subtitle and next buttons call the ControlListener. A Runnable that re-posts itself
 * refreshes the play icon, the time text and the seek bar about once per second while the panel is
 * visible, and hide() cancels it. setDownloadAction must come before setVideoType for the download
 * button to appear, and setRecordAction must come before any tap on the record button. menuShown
 * records whether the listener was last asked to open the menu, so handleBack can close it.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.AppUtils;
import com.learn.languages.x.R;

/**
 * The player's controls: play/pause, the playback menu, and for an album the episodes, quality,
 * subtitle language and next episode; for a PC video the download.
 */
public class PlaybackControlView extends FrameLayout implements View.OnClickListener {

    /** What the host does for the controls. */
    public interface ControlListener {
        /**
         * Called with VISIBLE from show() and with GONE from hide().
         */
        void onVisibilityChange(int visibility);

        /**
         * isShowMenu is true when the menu or episodes button opens the menu and false when
         * handleBack closes it; isShowVideoList is true only for the episodes button.
         */
        void onMenuClick(boolean isShowMenu, boolean isShowVideoList);

        void onQingxiduClick(boolean shouldShow);

        void onSubtitleMenuClick();

        void nextEpisode();
    }

    /** The host activity's window. */
    public static Window hostWindow;

    private final View panel;
    private final ImageButton playPause;
    private final TextView position;
    private final SeekBar seekBar;
    private ControlListener listener;
    private SimpleExoPlayer player;
    /**
     * Run by the download button; whether it is set also decides, in setVideoType, if that button
     * may appear.
     */
    private Runnable downloadAction;
    private Runnable recordAction;
    /**
     * True after the menu or episodes button asked the listener to open the menu, until handleBack
     * or menuHidden clears it.
     */
    private boolean menuShown;
    /**
     * updateProgress re-posts this same instance, so one pending post forms the whole refresh
     * loop.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.playback_control_view, this);
        panel = findViewById(R.id.control_panel);
        playPause = (ImageButton) findViewById(R.id.play_pause);
        position = (TextView) findViewById(R.id.position);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress call in updateProgress also fires this
                // callback, with fromUser false, and would otherwise seek again in a loop.
                if (fromUser && player != null) {
                    // The progress is in milliseconds because updateProgress sets the bar's max to
                    // the duration in milliseconds.
                    player.seekTo((long) progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Every button, including the ones setVideoType hides, goes to onClick, which tells them
        // apart by id.
        for (int id : new int[]{R.id.play_pause, R.id.menu_btn, R.id.episodes_btn, R.id.quality_btn, R.id.subtitle_lang_btn,
                R.id.next_btn, R.id.download_btn, R.id.record_btn}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    void setListener(ControlListener listener) {
        this.listener = listener;
    }

    void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        // Refreshes at once so the icon and the time match the new player.
        updateProgress();
    }

    /** Album buttons for online videos (type 2), download for PC videos (type 3). */
    void setVideoType(int type) {
        int album = type == 2 ? VISIBLE : GONE;
        findViewById(R.id.episodes_btn).setVisibility(album);
        findViewById(R.id.quality_btn).setVisibility(album);
        findViewById(R.id.subtitle_lang_btn).setVisibility(album);
        findViewById(R.id.next_btn).setVisibility(album);
        // Decided from the action set so far, so a setDownloadAction made after this call does not
        // show the button.
        findViewById(R.id.download_btn).setVisibility(type == 3 && downloadAction != null ? VISIBLE : GONE);
    }

    void setRecordAction(Runnable action) {
        recordAction = action;
    }

    void setDownloadAction(Runnable action) {
        downloadAction = action;
    }

    public void show() {
        panel.setVisibility(VISIBLE);
        // Restarts the refresh loop, which only re-posts while the panel is visible.
        updateProgress();
        if (listener != null) {
            listener.onVisibilityChange(VISIBLE);
        }
    }

    public void hide() {
        panel.setVisibility(GONE);
        // Cancels the pending refresh; without this one more refresh would still run after the
        // panel is hidden.
        removeCallbacks(progress);
        if (listener != null) {
            listener.onVisibilityChange(GONE);
        }
    }

    public boolean isPanelShown() {
        return panel.getVisibility() == VISIBLE;
    }

    /** The host hid the menu itself. */
    public void menuHidden() {
        menuShown = false;
    }

    /** Back closes the open menu first; true when it did. */
    public boolean handleBack() {
        if (menuShown) {
            menuShown = false;
            if (listener != null) {
                listener.onMenuClick(false, false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play/pause with no player falls through to the checks below, none of which match its id,
        // so the tap does nothing.
        if (id == R.id.play_pause && player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            updateProgress();
        } else if (id == R.id.record_btn) {
            recordAction.run();
        } else if (listener == null) {
            return;
        } else if (id == R.id.menu_btn || id == R.id.episodes_btn) {
            // Marked open so the next Back closes the menu through handleBack.
            menuShown = true;
            listener.onMenuClick(true, id == R.id.episodes_btn);
        } else if (id == R.id.quality_btn) {
            listener.onQingxiduClick(true);
        } else if (id == R.id.subtitle_lang_btn) {
            listener.onSubtitleMenuClick();
        } else if (id == R.id.next_btn) {
            listener.nextEpisode();
        } else if (id == R.id.download_btn && downloadAction != null) {
            downloadAction.run();
        }
    }

    private void updateProgress() {
        // Cancels any pending refresh first, so calls from clicks and seeks leave at most one
        // refresh pending.
        removeCallbacks(progress);
        if (player == null) {
            return;
        }
        playPause.setImageResource(player.getPlayWhenReady() ? R.drawable.player_btn_pause : R.drawable.player_btn_play);
        long duration = player.getDuration();
        long at = player.getCurrentPosition();
        String now = AppUtils.formatDuration(at);
        // The position is always shown, as 00:00 when its format is null; the formatted duration
        // follows after " / " only when the duration is above 0.
        position.setText((now == null ? "00:00" : now) + (duration > 0 ? " / " + AppUtils.formatDuration(duration) : ""));
        // The bar counts milliseconds; a duration that is not above 0 gives a max of 0.
        seekBar.setMax(duration > 0 ? (int) duration : 0);
        seekBar.setProgress((int) at);
        if (isPanelShown()) {
            // Waits until the next whole second of playback: at 12340 ms the delay is 1000 - 340 =
            // 660 ms, so the shown seconds change close to when the player's do.
            postDelayed(progress, 1000 - at % 1000);
        }
    }
}
