package com.google.android.exoplayer2.i.a_2;

import com.google.android.exoplayer2.i.g;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class a_3 implements g.a_2 {
    public a_3(com.google.android.exoplayer2.j.k bandwidthMeter) {
    }
}
