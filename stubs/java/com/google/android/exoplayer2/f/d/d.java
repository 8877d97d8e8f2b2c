package com.google.android.exoplayer2.f.d;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.f.Media;
import com.google.android.exoplayer2.f.h;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class d implements h {
    public d(Uri uri, com.google.android.exoplayer2.j.f.a_2 manifestFactory, com.google.android.exoplayer2.f.d.a_2.a_3 chunkFactory, Handler handler, com.google.android.exoplayer2.f.a_2 listener) {
    }

    @Override
    public Media load() throws IOException {
        throw new IOException("SmoothStreaming is not played by this stand-in");
    }
}
