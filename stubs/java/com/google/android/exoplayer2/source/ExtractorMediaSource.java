package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class ExtractorMediaSource implements MediaSource {
    /** Told when the source cannot be read. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler handler;
    private final EventListener listener;

    /**
     * The extractors factory is ignored; ExoPlayer picks a container parser from it.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractors,
             Handler handler, EventListener listener) {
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
