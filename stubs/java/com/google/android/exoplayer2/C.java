package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
