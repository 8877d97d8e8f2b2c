package com.google.android.exoplayer2.k;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class i {
    public static boolean b(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean a(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
