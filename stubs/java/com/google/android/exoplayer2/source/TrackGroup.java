package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class TrackGroup {
    /** Number of tracks. */
    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // No empty check, unlike ExoPlayer.
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
