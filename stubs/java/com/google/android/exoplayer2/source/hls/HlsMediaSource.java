/*
 * Reads an HLS playlist, following variant playlists up to three levels deep, and reports its
 * duration and its audio rendition languages as tracks of a Media.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.Media;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.Sources;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class HlsMediaSource implements MediaSource {
    private static final java.util.regex.Pattern AUDIO_LANGUAGE = java.util.regex.Pattern.compile("^#EXT-X-MEDIA:TYPE=AUDIO.*LANGUAGE=\"([^\"]*)\"");
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The handler and listener are ignored here, whereas ExoPlayer's HlsMediaSource sends load
     * events to them.
     */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler handler, AdaptiveMediaSourceEventListener listener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Reads the playlist (following the first variant of a master playlist, whose audio renditions
     * become the audio tracks) and its first segment.
     */
    @Override
    public Media load() throws IOException {
        Uri playlist = uri;
        java.util.List<Format> audio = new java.util.ArrayList<>();
        for (int depth = 0; depth < 3; depth++) {
            String[] lines = new String(read(playlist, Integer.MAX_VALUE), "UTF-8").split("\\r?\\n");
            if (lines.length == 0 || !lines[0].startsWith("#EXTM3U")) {
                throw new IOException("not a playlist: " + playlist);
            }
            double seconds = 0;
            Uri firstSegment = null;
            boolean variant = false;
            for (String line : lines) {
                java.util.regex.Matcher lang = AUDIO_LANGUAGE.matcher(line);
                if (lang.find()) {
                    audio.add(new Format(String.valueOf(audio.size() + 2), "audio/mp4a-latm", Format.NO_VALUE, Format.NO_VALUE,
                            Format.NO_VALUE, 0, lang.group(1)));
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variant = true;
                } else if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    Uri next = resolve(playlist, line.trim());
                    // Only the first variant is followed, whereas ExoPlayer chooses among variants
                    // by bandwidth during playback.
                    if (variant) {
                        playlist = next;
                        break;
                    }
                    if (firstSegment == null) {
                        firstSegment = next;
                    }
                }
            }
            if (!variant) {
                Media media = Sources.tracks();
                media.durationMs = (long) (seconds * 1000);
                if (!audio.isEmpty()) {
                    media.audio.clear();
                    media.audio.addAll(audio);
                }
                if (firstSegment != null) {
                    read(firstSegment, 1 << 16);
                }
                return media;
            }
        }
        throw new IOException("playlist nesting too deep");
    }

    private byte[] read(Uri u, int limit) throws IOException {
        return Sources.read(dataSourceFactory, new DataSpec(u), limit);
    }

    private static Uri resolve(Uri base, String ref) {
        if (Uri.parse(ref).getScheme() != null) {
            return Uri.parse(ref);
        }
        String b = base.toString();
        return Uri.parse(ref.startsWith("/") ? base.getScheme() + "://" + base.getAuthority() + ref : b.substring(0, b.lastIndexOf('/') + 1) + ref);
    }
}
