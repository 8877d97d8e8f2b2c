/*
 * Plays one audio file named by path in the launching intent, with pause/resume, delete and back
 * buttons. The file is prepared on a background thread and handed to the main thread, which adopts
 * it as mediaPlayer. Once a player has been adopted, later playAudio calls only resume it. The
 * button's tag string ("play", "pause", "finish") carries the playback state. Completion releases
 * the player and posts message 1, which sets "finish", so the next tap prepares a fresh player.
 * Back, delete, the back key and onDestroy all stop playback through stopAudio.
 */
package com.google.android.exoplayer2.demo.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.prefs.ClipRecordStore;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.ui.BaseActivity;
import com.learn.languages.x.R;

import java.io.File;

public class PlayAudioActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Message 1 comes from the completion listener after the player has been released; it shows
     * the play icon and tags the button "finish" so the next tap starts over.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (pauseResumeButton != null) {
                        pauseResumeButton
                                .setImageResource(R.drawable.play_icon_play);
                        pauseResumeButton.setTag("finish");
                    }
                    break;
            }
        }
    };
    /**
     * Taken from the intent and used both to prepare playback and to delete the file.
     */
    private String videoPath;
    private ImageView pauseResumeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playaudio_layout);
        String videoName = getIntent().getStringExtra("video_name");
        videoPath = getIntent().getStringExtra("video_path");
        String durationStr = getIntent().getStringExtra("video_duration");
        // A missing name or path closes the screen before any playback is attempted.
        if (TextUtils.isEmpty(videoName) || TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        // Preparation is asynchronous, and its result is posted to the main thread. That runnable
        // can only run after onCreate returns, so pauseResumeButton and its "play" tag are set by
        // then.
        playAudio();
        TextView titleText = (TextView) findViewById(R.id.video_name);
        titleText.setText(videoName);
        TextView durationText = (TextView) findViewById(R.id.video_duration);
        if (TextUtils.isEmpty(durationStr)) {
            durationText.setVisibility(View.GONE);
        } else {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(durationStr);
        }
        pauseResumeButton = (ImageView) findViewById(R.id.pause_resume_btn);
        // "play" means playback is wanted; the runnable that adopts a prepared player starts it
        // only while the tag still reads "play".
        pauseResumeButton.setTag("play");
        pauseResumeButton.setOnClickListener(this);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tag;
        switch (v.getId()) {
            case R.id.back_btn:
                stopAudio();
                finish();
                break;
            case R.id.delete_btn:
                AppUtils.showDeleteConfirm(PlayAudioActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                stopAudio();
                                dialog.dismiss();
                                // The file is removed from disk and its path removed from the clip
                                // store, so both stay in step; result code 1 reports the deletion
                                // to the caller.
                                File file = new File(videoPath);
                                file.delete();
                                ClipRecordStore store = new ClipRecordStore(
                                        getApplicationContext());
                                store.deleteByFile(videoPath);
                                Toast.makeText(getApplicationContext(),
                                        R.string.del_suc, Toast.LENGTH_SHORT)
                                        .show();
                                setResult(1, null);
                                finish();
                            }
                        });
                break;
            case R.id.pause_resume_btn:
                tag = String.valueOf(v.getTag());
                // The tag names the current state. "play" means playing, so a tap pauses and moves
                // to "pause"; "pause" resumes. Any other value, the "finish" set after completion,
                // starts playback anew.
                if ("play".equals(tag)) {
                    v.setTag("pause");
                    // If the player is still being prepared, only the tag changes; the adopting
                    // runnable then sees "pause" and leaves the player unstarted.
                    if (mediaPlayer != null) {
                        try {
                            Logger.debug("pause in ");
                            mediaPlayer.pause();
                            Logger.debug("pause after ");
                        } catch (Throwable e) {
                            Logger.error(e.getMessage(), e);
                        }

                    }
                    pauseResumeButton.setImageResource(R.drawable.play_icon_play);
                } else if ("pause".equals(tag)) {
                    v.setTag("play");
                    playAudio();
                    pauseResumeButton
                            .setImageResource(R.drawable.play_icon_pause);
                } else {// finish
                    // After completion mediaPlayer is null, so playAudio prepares the file again
                    // and plays from the start.
                    v.setTag("play");
                    pauseResumeButton.setImageResource(R.drawable.play_icon_pause);
                    playAudio();
                }
                break;
        }
    }

    /**
     * Set only by the runnable posted from the preparing thread; null means no player has been
     * adopted yet or the last one was released.
     */
    MediaPlayer mediaPlayer;

    private void playAudio() {
        // With a player already adopted, this resumes it from where it was paused instead of
        // preparing the file again.
        if (mediaPlayer != null) {
            try {
                Logger.debug("audioTrack.isPlaying()="
                        + mediaPlayer.isPlaying());
                mediaPlayer.start();
            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
            }
            return;
        }
        File file = new File(videoPath);
        // A missing, unreadable or zero-length file is skipped without a message, leaving the
        // screen with no playback.
        if (file.exists() && file.canRead() && file.length() > 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The prepared player is handed to the main thread, which keeps it only
                        // while the screen is open and no other player is, and starts it only if
                        // the button still asks for playback.
                        final MediaPlayer preparedPlayer = new MediaPlayer();
                        preparedPlayer.setDataSource(videoPath);
                        preparedPlayer.prepare();
                        preparedPlayer
                                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(
                                            MediaPlayer player) {
                                        try {
                                            // Releases the adopted player and clears the field, so
                                            // the next playAudio call goes down the prepare path.
                                            mediaPlayer.release();
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        mediaPlayer = null;
                                        handler.sendEmptyMessage(1);
                                    }
                                });
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isDestroyed() || mediaPlayer != null) {
                                    preparedPlayer.release();
                                    return;
                                }
                                mediaPlayer = preparedPlayer;
                                if ("play".equals(String.valueOf(pauseResumeButton.getTag()))) {
                                    mediaPlayer.start();
                                }
                            }
                        });
                    } catch (Throwable e) {
                        Logger.error(e.getMessage(), e);
                    }
                }
            }.start();
        }
    }

    /**
     * Stops and frees the player. A failure to stop is logged, and the player is freed all the
     * same.
     */
    private void stopAudio() {
        // Does nothing before a player is adopted. A player still being prepared is then released
        // by the adopting runnable if the activity is finishing or destroyed.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                Logger.debug("stopReviewAudio");
            } catch (Throwable e) {
                Logger.error(e.getMessage(), e);
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After back or delete, mediaPlayer is already null, so this call does nothing.
        stopAudio();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Logger.debug("keyCode=" + keyCode);
        // Playback stops before the default key handling, which for back normally finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAudio();
        }
        return super.onKeyDown(keyCode, event);
    }
}
