package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.Media;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class SsMediaSource implements MediaSource {
    public SsMediaSource(Uri uri, DataSource.Factory manifestFactory, DefaultSsChunkSource.Factory chunkFactory, Handler handler, AdaptiveMediaSourceEventListener listener) {
    }

    @Override
    public Media load() throws IOException {
        // Always fails; ExoPlayer plays SmoothStreaming manifests.
        throw new IOException("SmoothStreaming is not played by this stand-in");
    }
}
