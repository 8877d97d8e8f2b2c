package com.google.android.exoplayer2.f;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class d_2 implements h {
    private final h[] sources;

    public d_2(h[] sources) {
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
