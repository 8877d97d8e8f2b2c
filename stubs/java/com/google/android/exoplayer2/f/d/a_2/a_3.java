package com.google.android.exoplayer2.f.d.a_2;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class a_3 {
    public a_3(com.google.android.exoplayer2.j.f.a_2 dataSourceFactory) {
    }
}
