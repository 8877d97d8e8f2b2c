package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class FrameworkMediaDrm {
    /** DRM is not played by this stand-in. */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Always throws, unlike ExoPlayer.
        throw new UnsupportedDrmException("DRM is not supported");
    }
}
