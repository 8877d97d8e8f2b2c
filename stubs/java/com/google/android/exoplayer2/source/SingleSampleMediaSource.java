/*
 * Reads a subtitle file whole and parses it into SubRip cues.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class SingleSampleMediaSource implements MediaSource {
    private static final Pattern TIMES = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private final Uri uri;
    private final FileDataSource dataSource;
    private final Format format;

    public SingleSampleMediaSource(Uri uri, FileDataSource dataSource, Format format) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.format = format;
    }

    /** Reads a SubRip file into cues. */
    @Override
    public Media load() throws IOException {
        Media media = new Media();
        // The format is only listed as a text track; the content is always parsed as SubRip,
        // whereas ExoPlayer decodes the sample with a decoder chosen from the format's MIME type.
        media.text.add(format);
        BufferedReader reader = new BufferedReader(new StringReader(new String(Sources.readAll(dataSource, new DataSpec(uri)), "UTF-8")));
        StringBuilder text = new StringBuilder();
        long start = -1, end = -1;
        for (String line = reader.readLine(); ; line = reader.readLine()) {
            Matcher m = line == null ? null : TIMES.matcher(line);
            if (line == null || line.trim().isEmpty() || m.find()) {
                if (start >= 0 && text.length() > 0) {
                    media.cues.add(new Media.Cue(start, end, text.toString().trim()));
                }
                text.setLength(0);
                start = m != null && m.find(0) ? ms(m, 1) : -1;
                end = start >= 0 ? ms(m, 5) : -1;
                if (line == null) {
                    return media;
                }
            } else if (start >= 0) {
                text.append(line.replaceAll("<[^>]*>", "")).append('\n');
            }
        }
    }

    private static long ms(Matcher m, int g) {
        return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60 + Long.parseLong(m.group(g + 2))) * 1000
                + Long.parseLong(m.group(g + 3));
    }
}
