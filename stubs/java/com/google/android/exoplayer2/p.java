package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.f.Media;
import com.google.android.exoplayer2.f.h;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r2's SimpleExoPlayer (the renderer library this build cannot have), under
 * the names the app calls. It renders no picture or sound: it reads the source, keeps state and
 * position on the clock, and shows the subtitle lines of the selected text track. Listeners hear
 * from it on the main thread.
 */
public final class p implements e_2, com.google.android.exoplayer2.i.e.Invalidation {
    public static final long TIME_UNSET = -9223372036854775807L;
    /** Renderer types: video, audio, text. */
    private static final int[] TYPES = {2, 1, 3};

    private final com.google.android.exoplayer2.i.c trackSelector;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<e_2.a_2> listeners = new CopyOnWriteArrayList<>();
    private TextOutput textOutput;
    private int state = 1;
    private boolean playWhenReady;
    private long basePosition;
    private long baseTime;
    private float volume = 1f;
    private boolean released;
    private Media media;
    private q timeline = new q(0, false);
    private com.google.android.exoplayer2.f.q[] groups = {new com.google.android.exoplayer2.f.q(), new com.google.android.exoplayer2.f.q(), new com.google.android.exoplayer2.f.q()};
    private com.google.android.exoplayer2.i.h selections = new com.google.android.exoplayer2.i.h(null, null, null);
    private List<CharSequence> shownCues = new ArrayList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    p(com.google.android.exoplayer2.i.c trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.setInvalidation(this);
    }

    public void a(e_2.a_2 listener) {
        listeners.add(listener);
    }

    public void a(com.google.android.exoplayer2.a.d audioListener) {
    }

    public void a(com.google.android.exoplayer2.m.e videoListener) {
    }

    public void a(com.google.android.exoplayer2.metadata.c.a_2 metadataOutput) {
    }

    public void setTextOutput(TextOutput output) {
        textOutput = output;
    }

    /** Seeks to the start of a window. */
    public void a(int window) {
        a(0L);
    }

    public void a(int window, long positionMs) {
        a(positionMs);
    }

    public void a(long positionMs) {
        basePosition = Math.max(0, positionMs);
        baseTime = SystemClock.uptimeMillis();
        if (state == 4) {
            setState(3);
        }
        update();
    }

    public void a(boolean play) {
        basePosition = i();
        baseTime = SystemClock.uptimeMillis();
        playWhenReady = play;
        notifyState();
        update();
    }

    /** Prepares the source; a seek made before keeps its position unless resetPosition is set. */
    public void a(final h source, boolean resetPosition, boolean resetState) {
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
                            for (e_2.a_2 l : listeners) {
                                l.onPlayerError(new d_2(e));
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
        com.google.android.exoplayer2.f.p[] textGroups = new com.google.android.exoplayer2.f.p[loaded.text.size()];
        for (int t = 0; t < textGroups.length; t++) {
            textGroups[t] = new com.google.android.exoplayer2.f.p(loaded.text.get(t));
        }
        groups = new com.google.android.exoplayer2.f.q[]{group(loaded.video), group(loaded.audio), new com.google.android.exoplayer2.f.q(textGroups)};
        timeline = new q(1, loaded.durationMs >= 0);
        for (e_2.a_2 l : listeners) {
            l.onTimelineChanged(timeline, null);
        }
        baseTime = SystemClock.uptimeMillis();
        onSelectionInvalidated();
        setState(3);
        update();
    }

    private static com.google.android.exoplayer2.f.q group(List<Format> formats) {
        return formats.isEmpty() ? new com.google.android.exoplayer2.f.q()
                : new com.google.android.exoplayer2.f.q(new com.google.android.exoplayer2.f.p(formats.toArray(new Format[0])));
    }

    @Override
    public void onSelectionInvalidated() {
        if (media == null || released) {
            return;
        }
        selections = trackSelector.select(TYPES, groups);
        com.google.android.exoplayer2.f.q all = new com.google.android.exoplayer2.f.q();
        for (e_2.a_2 l : listeners) {
            l.onTracksChanged(all, selections);
        }
        update();
    }

    private void setState(int newState) {
        if (state != newState) {
            basePosition = i();
            baseTime = SystemClock.uptimeMillis();
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        for (e_2.a_2 l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Ends playback at the end of the media and shows the subtitle lines of this moment. */
    private void update() {
        main.removeCallbacks(tick);
        if (released || media == null) {
            return;
        }
        long now = i();
        if (state == 3 && media.durationMs >= 0 && now >= media.durationMs) {
            setState(4);
        }
        List<CharSequence> cues = new ArrayList<>();
        if (selections.a(2) != null) {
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

    public long h() {
        return media == null || media.durationMs < 0 ? TIME_UNSET : media.durationMs;
    }

    public long i() {
        long position = basePosition + (playWhenReady && state == 3 ? SystemClock.uptimeMillis() - baseTime : 0);
        return media != null && media.durationMs >= 0 ? Math.min(position, media.durationMs) : position;
    }

    public boolean b() {
        return playWhenReady;
    }

    public int g() {
        return 0;
    }

    public q f() {
        return timeline;
    }

    public void d() {
        released = true;
        main.removeCallbacks(tick);
        listeners.clear();
    }

    public int b(int renderer) {
        return TYPES[renderer];
    }

    public com.google.android.exoplayer2.i.h e() {
        return selections;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getPlaybackState() {
        return state;
    }
}
