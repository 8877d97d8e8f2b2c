package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface MediaSource {
    /** Reads the source (off the main thread) and tells what it holds. */
    Media load() throws IOException;
}
