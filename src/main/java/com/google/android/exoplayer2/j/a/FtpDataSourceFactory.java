/*
 * Opens player data sources over a file served through FtpClient; each source reads from a stream
 * FtpClient opens at the requested offset and hands that stream back to FtpClient when closed.
 */
package com.google.android.exoplayer2.j.a;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.FtpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data sources that stream a file of the logged-in FTP server through FtpClient's view connection.
 */
public final class FtpDataSourceFactory implements DataSource.Factory {
    private final Uri uri;
    private final long fileLength;

    public FtpDataSourceFactory(Uri uri, long fileLength) {
        this.uri = uri;
        this.fileLength = fileLength;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private InputStream in;

            @Override
            public long open(DataSpec spec) throws IOException {
                in = FtpClient.getInstance().openStream(spec.position, uri.getPath());
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                // The reported length comes from the file length given to the factory, not from
                // the server: 1000 bytes opened at 400 gives 600.
                return fileLength - spec.position;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return in.read(buffer, offset, length);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                if (in != null) {
                    // Clearing in makes a second close do nothing.
                    FtpClient.getInstance().closeStream(in);
                    in = null;
                }
            }
        };
    }
}
