/*
 * HTTP data source over OkHttp that reports the start, the bytes and the end of each transfer to
 * the given listener.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<? super DataSource> listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    /** HTTP through OkHttp; the listener sees each transfer start, its bytes and its end. */
    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private Response response;
            private InputStream in;
            private Uri uri;

            @Override
            public long open(DataSpec spec) throws IOException {
                uri = spec.uri;
                Request.Builder request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent);
                // Only the start position goes into the Range header and DataSpec length is
                // ignored, unlike ExoPlayer's OkHttpDataSource, which also bounds the range by the
                // length when one is set.
                if (spec.position > 0) {
                    request.header("Range", "bytes=" + spec.position + "-");
                }
                response = callFactory.newCall(request.build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " for " + uri);
                }
                in = response.body().byteStream();
                if (listener != null) {
                    listener.onTransferStart();
                }
                return response.body().contentLength();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = in.read(buffer, offset, length);
                if (n > 0 && listener != null) {
                    listener.onBytesTransferred(n);
                }
                return n;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                if (response != null) {
                    response.close();
                    response = null;
                    if (listener != null) {
                        listener.onTransferEnd();
                    }
                }
            }
        };
    }
}
