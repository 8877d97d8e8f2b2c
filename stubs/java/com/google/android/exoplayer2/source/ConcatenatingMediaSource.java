package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource[] sources) {
        this.sources = sources;
    }

    @Override
    public Media load() throws IOException {
        Media media = sources[0].load();
        for (int i = 1; i < sources.length; i++) {
            media.durationMs += Math.max(0, sources[i].load().durationMs);
        }
        return media;
    }
}
