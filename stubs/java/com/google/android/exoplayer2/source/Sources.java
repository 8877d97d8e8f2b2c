package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class Sources {
    /** Reads at most limit bytes of the source; the rest is not fetched. */
    public static byte[] read(DataSource.Factory factory, DataSpec spec, int limit) throws IOException {
        DataSource source = factory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.open(spec);
            byte[] buf = new byte[8192];
            for (int n; out.size() < limit && (n = source.read(buf, 0, buf.length)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            source.close();
        }
        return out.toByteArray();
    }

    public static byte[] readAll(DataSource.Factory factory, DataSpec spec) throws IOException {
        return read(factory, spec, Integer.MAX_VALUE);
    }

    /** A video and an audio track, with the length the platform reads from the media, if any. */
    public static Media tracks() {
        Media media = new Media();
        media.video.add(new Format("1", "video/avc", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null));
        media.audio.add(new Format("2", "audio/mp4a-latm", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, "und"));
        return media;
    }

    static Media video(Uri uri) {
        Media media = tracks();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
            media.durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            media.durationMs = -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return media;
    }
}
