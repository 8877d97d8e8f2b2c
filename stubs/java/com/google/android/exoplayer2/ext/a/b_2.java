package com.google.android.exoplayer2.ext.a;

import android.net.Uri;

import com.google.android.exoplayer2.j.DataSpec;
import com.google.android.exoplayer2.j.f;
import com.google.android.exoplayer2.j.p;
import com.google.android.exoplayer2.j.t;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class b_2 implements p.a_2 {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final t<? super f> listener;

    public b_2(Call.Factory callFactory, String userAgent, t<? super f> listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    /** HTTP through OkHttp; the listener sees each transfer start, its bytes and its end. */
    @Override
    public p createDataSource() {
        return new p() {
            private Response response;
            private InputStream in;
            private Uri uri;

            @Override
            public long open(DataSpec spec) throws IOException {
                uri = spec.uri;
                Request.Builder request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent);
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
                    listener.b();
                }
                return response.body().contentLength();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = in.read(buffer, offset, length);
                if (n > 0 && listener != null) {
                    listener.a(n);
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
                        listener.a();
                    }
                }
            }
        };
    }
}
