package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.Media;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class DashMediaSource implements MediaSource {
    public DashMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory manifestFactory, com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory chunkFactory, Handler handler, com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener) {
    }

    @Override
    public Media load() throws IOException {
        throw new IOException("DASH is not played by this stand-in");
    }
}
