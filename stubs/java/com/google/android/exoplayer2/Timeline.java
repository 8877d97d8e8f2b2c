package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class Timeline {
    /** A window of the timeline. */
    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
    }

    private final int windowCount;
    private final boolean seekable;

    Timeline(int windowCount, boolean seekable) {
        this.windowCount = windowCount;
        this.seekable = seekable;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public Window getWindow(int index, Window window) {
        // Same window for every index, unlike ExoPlayer.
        window.isSeekable = seekable;
        window.isDynamic = false;
        return window;
    }
}
