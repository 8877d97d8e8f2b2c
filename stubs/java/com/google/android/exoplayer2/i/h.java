package com.google.android.exoplayer2.i;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class h {
    private final g[] selections;

    public h(g... selections) {
        this.selections = selections;
    }

    public g a(int renderer) {
        return selections[renderer];
    }
}
