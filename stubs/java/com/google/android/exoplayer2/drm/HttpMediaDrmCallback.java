package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class HttpMediaDrmCallback {
    /**
     * Arguments ignored; ExoPlayer keeps them.
     */
    public HttpMediaDrmCallback(String licenseUrl, HttpDataSource.Factory dataSourceFactory, Map<String, String> keyRequestProperties) {
    }
}
