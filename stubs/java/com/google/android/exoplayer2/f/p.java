package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.Format;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class p {
    /** Number of tracks. */
    public final int a;
    private final Format[] formats;

    public p(Format... formats) {
        this.formats = formats;
        this.a = formats.length;
    }

    public Format a(int index) {
        return formats[index];
    }
}
