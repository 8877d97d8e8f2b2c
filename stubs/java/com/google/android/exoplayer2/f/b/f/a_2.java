package com.google.android.exoplayer2.f.b.f;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class a_2 {
    public a_2(com.google.android.exoplayer2.j.f.a_2 dataSourceFactory) {
    }
}
