package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final HttpDataSource.Factory httpFactory;

    /**
     * The bandwidth meter argument is ignored in this stub, unlike ExoPlayer, which hands it to
     * the data sources it makes as their transfer listener.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter, HttpDataSource.Factory httpFactory) {
        this.context = context.getApplicationContext();
        this.httpFactory = httpFactory;
    }

    /** Files and paths without a scheme are read from disk, content uris from their provider, the rest over HTTP. */
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource file;
            private InputStream content;
            private Uri uri;

            @Override
            public long open(DataSpec spec) throws IOException {
                uri = spec.uri;
                String scheme = uri.getScheme();
                if (scheme == null || "file".equals(scheme)) {
                    file = new FileDataSource();
                } else if ("content".equals(scheme)) {
                    content = context.getContentResolver().openInputStream(uri);
                    content.skip(spec.position);
                    return -1;
                } else {
                    file = httpFactory.createDataSource();
                }
                return file.open(spec);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return content != null ? content.read(buffer, offset, length) : file.read(buffer, offset, length);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (content != null) {
                    content.close();
                } else if (file != null) {
                    file.close();
                }
            }
        };
    }
}
