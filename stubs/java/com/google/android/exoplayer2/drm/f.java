package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class f {
    /** DRM is not played by this stand-in. */
    public static f a(UUID uuid) throws k {
        throw new k("DRM is not supported");
    }
}
