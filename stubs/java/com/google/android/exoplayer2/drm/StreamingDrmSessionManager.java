package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.UUID;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class StreamingDrmSessionManager<T> implements DrmSessionManager<T> {
    /**
     * Ignores arguments; opens no sessions.
     */
    public StreamingDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback, Handler handler, Object listener) {
    }
}
