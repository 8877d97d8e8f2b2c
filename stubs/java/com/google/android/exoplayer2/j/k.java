package com.google.android.exoplayer2.j;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class k implements t<Object> {
    private long bytes;

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public synchronized void a(int count) {
        bytes += count;
    }
}
