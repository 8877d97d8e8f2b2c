package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class RandomTrackSelection {
    /**
     * Unlike ExoPlayer's, this factory creates no selections.
     */
    public static final class Factory implements TrackSelection.Factory {
    }
}
