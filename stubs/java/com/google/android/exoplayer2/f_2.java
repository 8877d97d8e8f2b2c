package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class f_2 {
    public static p a(Context context, com.google.android.exoplayer2.i.c trackSelector, c_2 loadControl) {
        return new p(trackSelector);
    }
}
