package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.Media;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class SsMediaSource implements MediaSource {
    public SsMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory manifestFactory, com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory chunkFactory, Handler handler, com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener listener) {
    }

    @Override
    public Media load() throws IOException {
        throw new IOException("SmoothStreaming is not played by this stand-in");
    }
}
