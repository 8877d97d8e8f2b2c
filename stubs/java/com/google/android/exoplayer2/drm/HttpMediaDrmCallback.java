package com.google.android.exoplayer2.drm;

import java.util.Map;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class HttpMediaDrmCallback {
    public HttpMediaDrmCallback(String licenseUrl, com.google.android.exoplayer2.upstream.HttpDataSource.Factory dataSourceFactory, Map<String, String> keyRequestProperties) {
    }
}
