package com.google.android.exoplayer2.j;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface p extends f {
    /** Makes HTTP data sources. */
    interface a_2 extends f.a_2 {
    }
}
