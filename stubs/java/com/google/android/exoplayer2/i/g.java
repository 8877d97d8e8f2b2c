package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.f.p;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface g {
    /** Makes selections. */
    interface a_2 {
    }

    p d();

    int g();

    Format f();
}
