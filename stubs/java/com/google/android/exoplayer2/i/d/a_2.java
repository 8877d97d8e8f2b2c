package com.google.android.exoplayer2.i.d;

import com.google.android.exoplayer2.i.g;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class a_2 implements g.a_2 {
}
