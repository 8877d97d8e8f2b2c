/*
 * Renders nothing. A background thread loads the source and posts the result to the main thread,
 * which builds the track groups and marks the player ready. Position is basePosition plus the
 * uptime elapsed while ready and playing, capped at the duration. A 100 ms tick ends playback and
 * changes the shown cues.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.Media;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r2's SimpleExoPlayer (the renderer library this build cannot have), under
 * the names the app calls. It renders no picture or sound: it reads the source, keeps state and
 * position on the clock, and shows the subtitle lines of the selected text track. Listeners hear
 * from it on the main thread.
 */
public final class SimpleExoPlayer implements ExoPlayer, MappingTrackSelector.Invalidation {
    /** Renderer types: video, audio, text. */
    private static final int[] TYPES = {2, 1, 3};

    private final DefaultTrackSelector trackSelector;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private TextOutput textOutput;
    private int state = 1;
    private boolean playWhenReady;
    private long basePosition;
    private long baseTime;
    private float volume = 1f;
    private boolean released;
    private Media media;
    private Timeline timeline = new Timeline(0, false);
    private TrackGroupArray[] groups = {new TrackGroupArray(), new TrackGroupArray(), new TrackGroupArray()};
    private TrackSelectionArray selections = new TrackSelectionArray(null, null, null);
    private List<CharSequence> shownCues = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.setInvalidation(this);
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The audio and video debug listeners and the metadata output are ignored here, unlike
     * ExoPlayer, which passes renderer and metadata events to them.
     */
    public void setAudioDebugListener(AudioRendererEventListener audioListener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener videoListener) {
    }

    public void setMetadataOutput(MetadataOutput metadataOutput) {
    }

    public void setTextOutput(TextOutput output) {
        textOutput = output;
    }

    /** Seeks to the start of a window. */
    public void seekToDefaultPosition(int window) {
        // The window is ignored because the stub has a single window, and getCurrentWindowIndex
        // always returns 0.
        seekTo(0L);
    }

    public void seekTo(int window, long positionMs) {
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        basePosition = Math.max(0, positionMs);
        baseTime = SystemClock.uptimeMillis();
        if (state == 4) {
            setState(3);
        }
        update();
    }

    public void setPlayWhenReady(boolean play) {
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        playWhenReady = play;
        notifyState();
        update();
    }

    /** Prepares the source; a seek made before keeps its position unless resetPosition is set. */
    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        // resetState is ignored, unlike ExoPlayer, which clears the timeline, manifest and track
        // selections when it is set.
        if (resetPosition) {
            basePosition = 0;
        }
        setState(2);
        new Thread("stand-in loader") {
            @Override
            public void run() {
                try {
                    final Media loaded = source.load();
                    main.post(() -> onLoaded(loaded));
                } catch (final Exception e) {
                    main.post(() -> {
                        if (!released) {
                            for (ExoPlayer.EventListener l : listeners) {
                                l.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void onLoaded(Media loaded) {
        if (released) {
            return;
        }
        media = loaded;
        TrackGroup[] textGroups = new TrackGroup[loaded.text.size()];
        for (int t = 0; t < textGroups.length; t++) {
            textGroups[t] = new TrackGroup(loaded.text.get(t));
        }
        groups = new TrackGroupArray[]{group(loaded.video), group(loaded.audio), new TrackGroupArray(textGroups)};
        timeline = new Timeline(1, loaded.durationMs >= 0);
        for (ExoPlayer.EventListener l : listeners) {
            l.onTimelineChanged(timeline, null);
        }
        baseTime = SystemClock.uptimeMillis();
        onSelectionInvalidated();
        setState(3);
        update();
    }

    private static TrackGroupArray group(List<Format> formats) {
        return formats.isEmpty() ? new TrackGroupArray()
                : new TrackGroupArray(new TrackGroup(formats.toArray(new Format[0])));
    }

    @Override
    public void onSelectionInvalidated() {
        if (media == null || released) {
            return;
        }
        selections = trackSelector.select(TYPES, groups);
        TrackGroupArray all = new TrackGroupArray();
        for (ExoPlayer.EventListener l : listeners) {
            l.onTracksChanged(all, selections);
        }
        update();
    }

    private void setState(int newState) {
        if (state != newState) {
            basePosition = getCurrentPosition();
            baseTime = SystemClock.uptimeMillis();
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        for (ExoPlayer.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Ends playback at the end of the media and shows the subtitle lines of this moment. */
    private void update() {
        main.removeCallbacks(tick);
        if (released || media == null) {
            return;
        }
        long now = getCurrentPosition();
        if (state == 3 && media.durationMs >= 0 && now >= media.durationMs) {
            setState(4);
        }
        List<CharSequence> cues = new ArrayList<>();
        if (selections.get(2) != null) {
            for (Media.Cue cue : media.cues) {
                if (cue.start <= now && now < cue.end) {
                    cues.add(cue.text);
                }
            }
        }
        if (!cues.equals(shownCues)) {
            shownCues = cues;
            if (textOutput != null) {
                textOutput.onCues(cues);
            }
        }
        if (playWhenReady && state == 3) {
            main.postDelayed(tick, 100);
        }
    }

    public long getDuration() {
        return media == null || media.durationMs < 0 ? C.TIME_UNSET : media.durationMs;
    }

    public long getCurrentPosition() {
        long position = basePosition + (playWhenReady && state == 3 ? SystemClock.uptimeMillis() - baseTime : 0);
        return media != null && media.durationMs >= 0 ? Math.min(position, media.durationMs) : position;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public void release() {
        released = true;
        main.removeCallbacks(tick);
        listeners.clear();
    }

    public int getRendererType(int renderer) {
        return TYPES[renderer];
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        return selections;
    }

    public void setVolume(float volume) {
        // The volume is only stored; no sound is played at any volume.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getPlaybackState() {
        return state;
    }
}
