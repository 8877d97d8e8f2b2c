package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public Media load() throws IOException {
        Media media = new Media();
        for (MediaSource source : sources) {
            media.add(source.load());
        }
        return media;
    }
}
