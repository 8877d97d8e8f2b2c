package com.google.android.exoplayer2.f.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.f.Media;
import com.google.android.exoplayer2.f.h;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class c implements h {
    public c(Uri uri, com.google.android.exoplayer2.j.f.a_2 manifestFactory, com.google.android.exoplayer2.f.b.f.a_2 chunkFactory, Handler handler, com.google.android.exoplayer2.f.a_2 listener) {
    }

    @Override
    public Media load() throws IOException {
        throw new IOException("DASH is not played by this stand-in");
    }
}
