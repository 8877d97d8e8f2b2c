package com.google.android.exoplayer2.f;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class j implements h {
    private final h[] sources;

    public j(h... sources) {
        this.sources = sources;
    }

    @Override
    public Media load() throws IOException {
        Media media = new Media();
        for (h source : sources) {
            media.add(source.load());
        }
        return media;
    }
}
