package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class q {
    /** A window of the timeline: d is seekable, e is dynamic. */
    public static final class b_2 {
        public boolean d;
        public boolean e;
    }

    private final int windowCount;
    private final boolean seekable;

    q(int windowCount, boolean seekable) {
        this.windowCount = windowCount;
        this.seekable = seekable;
    }

    public boolean a() {
        return windowCount == 0;
    }

    public int b() {
        return windowCount;
    }

    public b_2 a(int index, b_2 window) {
        window.d = seekable;
        window.e = false;
        return window;
    }
}
