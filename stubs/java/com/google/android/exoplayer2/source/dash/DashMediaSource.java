package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.Media;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class DashMediaSource implements MediaSource {
    public DashMediaSource(Uri uri, DataSource.Factory manifestFactory, DefaultDashChunkSource.Factory chunkFactory, Handler handler, AdaptiveMediaSourceEventListener listener) {
    }

    @Override
    public Media load() throws IOException {
        // Always fails; ExoPlayer plays DASH manifests.
        throw new IOException("DASH is not played by this stand-in");
    }
}
