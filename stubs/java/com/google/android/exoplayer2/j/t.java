package com.google.android.exoplayer2.j;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface t<S> {
    /** A transfer ended. */
    void a();

    /** A transfer started. */
    void b();

    /** Bytes were transferred. */
    void a(int bytes);
}
