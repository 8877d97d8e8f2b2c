package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class FileDataSource implements DataSource, DataSource.Factory {
    private RandomAccessFile file;
    private Uri uri;

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }

    @Override
    public long open(DataSpec spec) throws IOException {
        uri = spec.uri;
        file = new RandomAccessFile(spec.uri.getPath(), "r");
        file.seek(spec.position);
        // A position past the end gives a negative length here, where ExoPlayer's FileDataSource
        // throws EOFException.
        return file.length() - spec.position;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
