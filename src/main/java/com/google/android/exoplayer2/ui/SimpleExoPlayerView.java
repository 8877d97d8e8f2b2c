/*
 * Hosts the player surface, a subtitle TextView and a PlaybackControlView, and takes the player's
 * cues as its TextOutput. onCues makes each English word of the line clickable and notes when
 * lines start and end; dub() uses those times to replay a line muted while a DubRecorder captures
 * the voice, and a poll every 50 ms ends the recording. reviewDub plays a saved clip over the
 * muted video until an end time, starting at once or when setPlayer supplies the player. A tapped
 * word pauses playback and is looked up off the main thread; the captured frame is then saved as a
 * JPEG and the translation screen opens.
 */
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.a.TranslateApi;
import com.google.android.exoplayer2.bean.SubtitleSegment;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.prefs.AppPreferences;
import com.google.android.exoplayer2.prefs.FanyiResultStore;
import com.google.android.exoplayer2.prefs.MediaFileDao;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.util.AppUtils;
import com.google.android.exoplayer2.util.FtpDownloader;
import com.google.android.exoplayer2.util.Logger;
import com.learn.languages.x.R;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player's screen: the picture area, the current subtitle line with each English word
 * tappable for its translation, and the controls. A tap shows or hides the controls, a double tap
 * pauses or plays.
 */
public class SimpleExoPlayerView extends FrameLayout implements TextOutput {
    /**
     * A word is a letter followed by letters or apostrophes, so "don't" is one link, and a hyphen
     * splits "well-known" into "well" and "known".
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z][A-Za-z']*");
    private final TextView subtitleView;
    private final PlaybackControlView controller;
    private final GestureDetector gestures;
    private Activity activity;
    private SimpleExoPlayer player;
    /**
     * Set by setPlayedRecord; its id keys the dubs and looked-up words. Without it dub returns at
     * once, and lookUp stops after pausing.
     */
    private SubtitleSegment record;
    private MediaPlayer reviewAudio;
    /**
     * Set by reviewDub until the review reaches reviewEndMs; while it is non-null, setPlayer
     * starts the review.
     */
    private String reviewPath;
    private long reviewEndMs;
    /**
     * Posted by startReview and then re-posted every 50 ms until the review end is reached.
     */
    private final Runnable reviewCheck = new Runnable() {
        @Override
        public void run() {
            checkReview();
        }
    };
    /** Start of the line shown now, and the range of the last line that ended (ms). */
    private long shownStart = -1;
    /**
     * -1 means no line has ended yet; dub then has nothing to replay unless a line is showing.
     */
    private long lineStart = -1;
    private long lineEnd = -1;
    /**
     * Non-null only while a dub is recording; dub refuses to start a second one in the meantime.
     */
    private DubRecorder recorder;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
        subtitleView = (TextView) findViewById(R.id.subtitle_line);
        // Needed for the ClickableSpans set in onCues to receive taps.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        controller = (PlaybackControlView) findViewById(R.id.control);
        // The record button reaches dub through this action.
        controller.setRecordAction(new Runnable() {
            @Override
            public void run() {
                dub();
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture, which it
                // needs to report taps and double taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (controller.isPanelShown()) {
                    controller.hide();
                } else {
                    controller.show();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume go on to the default FrameLayout handling.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setControlListener(PlaybackControlView.ControlListener listener) {
        controller.setListener(listener);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Forgets the shown line and its hint, before the subtitle changes. */
    public void clearSubtitle() {
        subtitleView.setText("");
        dismissHint();
    }

    public void showController() {
        controller.show();
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        // Only key-down is handled, so each press acts once.
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                player.setPlayWhenReady(!player.getPlayWhenReady());
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right or fast-forward jumps 15 s ahead, e.g. from 60000 ms to 75000 ms; left or
                // rewind goes 5 s back.
                player.seekTo(player.getCurrentPosition() + 15000);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                player.seekTo(player.getCurrentPosition() - 5000);
                return true;
            default:
                return false;
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        // Registers this view for cues, so onCues is driven by this player.
        player.setTextOutput(this);
        controller.setPlayer(player);
        // A review requested before any player existed starts now.
        if (reviewPath != null) {
            startReview();
        }
    }

    /** The played record: host of the words and dubs of this video. */
    public void setPlayedRecord(SubtitleSegment record) {
        this.record = record;
        // The file type decides which control buttons show; see setVideoType.
        controller.setVideoType(record.fileType);
    }

    /** Plays a recorded dub over the muted video from where it was seeked to, until endMs. */
    public void reviewDub(String reviewAudioPath, long endMs) {
        reviewPath = reviewAudioPath;
        reviewEndMs = endMs;
        if (player != null) {
            startReview();
        }
    }

    private void startReview() {
        // Mutes the video so only the recorded clip is heard.
        player.setVolume(0f);
        // Releases a clip still playing from an earlier review.
        stopReviewAudio();
        try {
            reviewAudio = new MediaPlayer();
            reviewAudio.setDataSource(reviewPath);
            reviewAudio.prepare();
            reviewAudio.start();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
        // Removes a pending check first, so repeated reviews keep a single poll.
        removeCallbacks(reviewCheck);
        post(reviewCheck);
    }

    private void checkReview() {
        if (player == null || reviewPath == null) {
            return;
        }
        // At the end the video pauses and the clip is released; the volume is left at 0.
        if (player.getCurrentPosition() >= reviewEndMs) {
            player.setPlayWhenReady(false);
            stopReviewAudio();
            // Clearing the path stops the poll and keeps a later setPlayer from restarting this
            // review.
            reviewPath = null;
        } else {
            postDelayed(reviewCheck, 50);
        }
    }

    private void stopReviewAudio() {
        if (reviewAudio != null) {
            reviewAudio.release();
            reviewAudio = null;
        }
    }

    /** Offers the download of a PC video of this size. */
    public void offerFtpDownload(final long ftpFileLength) {
        controller.setDownloadAction(new Runnable() {
            @Override
            public void run() {
                // The remote path is read from the activity's intent data when the button is
                // tapped, so setActivity must have been called by then.
                String remotePath = activity.getIntent().getData().getPath();
                FtpDownloader.getInstance(getContext().getApplicationContext()).download(remotePath, ftpFileLength);
            }
        });
    }

    public PlaybackControlView getController() {
        return controller;
    }

    /** Shows the line with each English word as a link to its translation. */
    @Override
    public void onCues(List<CharSequence> cues) {
        // Several cues are joined with newlines into one text; an empty list gives an empty text.
        String line = TextUtils.join("\n", cues);
        // The first non-empty cue after a gap marks the start of a line, and the first empty one
        // after it closes that line into lineStart and lineEnd. A line shown at 12000 ms and
        // cleared at 14500 ms leaves lineStart 12000, lineEnd 14500 and shownStart -1.
        if (player != null && !cues.isEmpty() && shownStart < 0) {
            shownStart = player.getCurrentPosition();
        } else if (player != null && cues.isEmpty() && shownStart >= 0) {
            lineStart = shownStart;
            lineEnd = player.getCurrentPosition();
            shownStart = -1;
        }
        SpannableString text = new SpannableString(line);
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            // Lower-cased for the lookup, while the span still covers the letters as written.
            final String word = m.group().toLowerCase();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    lookUp(word);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subtitleView.setText(text);
        // The hint pops up on a non-empty line while the stored count is above zero, and each
        // showing lowers the count by one.
        AppPreferences prefs = new AppPreferences(getContext());
        if (line.length() > 0 && prefs.getClickSubtitleHintShownCount() > 0 && activity != null) {
            prefs.decrementClickSubtitleHintCount();
            // Kept in WordHint so the next word tap or clearSubtitle can dismiss it.
            WordHint.popup = AppUtils.showHintPopup(activity, subtitleView, subtitleView.getTop());
        }
    }

    /**
     * Records the voice over the line shown now, or else over the last line: the video plays that
     * line again muted while the microphone records, and the clip is kept under this video.
     */
    private void dub() {
        if (player == null || record == null || recorder != null) {
            return;
        }
        // A line on screen now is replayed from its start until it is cleared; otherwise the last
        // ended line is replayed between its stored bounds.
        boolean showing = shownStart >= 0;
        long start = showing ? shownStart : lineStart;
        if (start < 0) {
            Toast.makeText(getContext(), R.string.no_line_to_dub, Toast.LENGTH_SHORT).show();
            return;
        }
        final HengxianView progress = (HengxianView) findViewById(R.id.record_progress);
        progress.setProgress(0);
        progress.setVisibility(VISIBLE);
        // With a line showing, the end passed is -1; the poll below treats a negative recorder.to
        // as "stop once the line is cleared".
        recorder = new DubRecorder(getContext(), record.id, start, showing ? -1 : lineEnd);
        // Muted and seeked to the line start before the recorder starts, so the recording lines up
        // with the replayed line.
        player.setVolume(0f);
        player.seekTo(start);
        player.setPlayWhenReady(true);
        recorder.start();
        post(new Runnable() {
            @Override
            public void run() {
                long now = player == null ? recorder.to : player.getCurrentPosition();
                // A fixed end finishes at that time; an open end finishes once playback has passed
                // the start and onCues has reset shownStart because the line was cleared.
                boolean done = recorder.to >= 0 ? now >= recorder.to : now > recorder.from && shownStart < 0;
                if (!done) {
                    // The fraction done of a fixed range: from 12000 to 14500 at 13250 gives 1250
                    // / 2500 = 0.5. An open range shows a steady 0.5.
                    progress.setProgress(recorder.to > recorder.from ? (now - recorder.from) / (float) (recorder.to - recorder.from) : 0.5f);
                    postDelayed(this, 50);
                    return;
                }
                progress.setVisibility(GONE);
                if (player != null) {
                    player.setVolume(1f);
                }
                // The end handed to finish is at least the start.
                boolean saved = recorder.finish(Math.max(now, recorder.from));
                // Cleared so the record button can start another dub.
                recorder = null;
                Toast.makeText(getContext(), saved ? R.string.peiyin_saved : R.string.peiyin_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissHint() {
        // Only a PopupWindow is dismissed; the shared reference is cleared either way.
        if (WordHint.popup instanceof PopupWindow) {
            ((PopupWindow) WordHint.popup).dismiss();
        }
        WordHint.popup = null;
    }

    /** Pauses, saves the word under this video with a picture of the moment, and opens its translation. */
    private void lookUp(final String word) {
        dismissHint();
        if (player != null) {
            // Pauses even when the word is not saved or opened below.
            player.setPlayWhenReady(false);
        }
        if (record == null || activity == null) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        // The frame is captured now on the main thread, before the task runs, so it shows the
        // moment of the tap.
        final Bitmap frame = AppUtils.captureView(this);
        final int hostId = record.id;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The word is stored against this video only when an en→zh result is already
                // stored or the translate call returns 1 as its first value.
                if (new FanyiResultStore(context).findByQuery(word, "en", "zh") != null
                        || TranslateApi.translate(true, context, word, "en", "zh", 1, hostId).first == 1) {
                    new MediaFileDao(context).updateLastDanci(hostId, word);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after the lookup; the picture is named after the word,
                // so looking up the same word again targets the same file name.
                File dir = context.getExternalFilesDir("capture");
                dir.mkdirs();
                AppUtils.saveBitmapAsJpeg(context, frame, new File(dir, word + ".jpg"), word);
                activity.startActivity(new Intent(activity, TranslateDetailActivity.class).putExtra("query", word)
                        .putExtra("from", "en").putExtra("to", "zh").putExtra("host_file_type", 1).putExtra("host_file_id", hostId));
            }
        }.execute();
    }
}
