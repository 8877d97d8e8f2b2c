package com.google.android.exoplayer2.drm;

import java.util.Map;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class g {
    public g(String licenseUrl, com.google.android.exoplayer2.j.p.a_2 dataSourceFactory, Map<String, String> keyRequestProperties) {
    }
}
