package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class d_2 extends Exception {
    public d_2(Throwable cause) {
        super(cause);
    }
}
