package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class Media {
    /** A subtitle line shown from start to end (ms). */
    public static final class Cue {
        public final long start;
        public final long end;
        public final String text;

        public Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /** Length in ms, or -1 when the source does not tell. */
    public long durationMs = -1;
    public final List<Format> video = new ArrayList<>();
    public final List<Format> audio = new ArrayList<>();
    public final List<Format> text = new ArrayList<>();
    public final List<Cue> cues = new ArrayList<>();

    void add(Media other) {
        if (other.durationMs > durationMs) {
            durationMs = other.durationMs;
        }
        video.addAll(other.video);
        audio.addAll(other.audio);
        text.addAll(other.text);
        cues.addAll(other.cues);
    }
}
