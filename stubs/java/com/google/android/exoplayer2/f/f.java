package com.google.android.exoplayer2.f;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.DataSpec;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class f implements h {
    /** Told when the source cannot be read. */
    public interface a_2 {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final com.google.android.exoplayer2.j.f.a_2 dataSourceFactory;
    private final Handler handler;
    private final a_2 listener;

    public f(Uri uri, com.google.android.exoplayer2.j.f.a_2 dataSourceFactory, com.google.android.exoplayer2.d.c_2 extractors,
             Handler handler, a_2 listener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.handler = handler;
        this.listener = listener;
    }

    /** Opens the media through its data source and reads its start. */
    @Override
    public Media load() throws IOException {
        try {
            Sources.read(dataSourceFactory, new DataSpec(uri), 1 << 20);
        } catch (final IOException e) {
            if (handler != null && listener != null) {
                handler.post(() -> listener.onLoadError(e));
            }
            throw e;
        }
        return Sources.video(uri);
    }
}
