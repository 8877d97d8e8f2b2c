package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface DrmSessionManager<T> {
}
