/*
 * Holds the playback state of one media file: its id and type, URI, name, subtitle path, a quality
 * type, the last viewed position and word, and chosen audio and subtitle tracks. Tracks are kept
 * as integer pairs in memory and as "<first>-<second>" strings outside, converted by toPairString
 * and parsePair.
 */
package com.google.android.exoplayer2.bean;

import android.text.TextUtils;
import android.util.Pair;

public final class SubtitleSegment {
    public String fileId;
    public int fileType;

    public Pair<Integer, Integer> audioTrack;
    public Pair<Integer, Integer> subtitleTrack;
    public long lastViewPosition;
    public String lastDanci;

    public int id;
    public String uri;
    public String name;
    public String subtitlePath;
    public int qingxiduType;

    public SubtitleSegment() {
    }

    public static String toPairString(Pair<Integer, Integer> pair) {
        // A null pair becomes an empty string, which parsePair turns back into null; a pair (2, 5)
        // becomes "2-5".
        if (pair == null) {
            return "";
        } else {
            return pair.first + "-" + pair.second;
        }
    }

    // parses "<first>-<second>", null if absent or malformed
    private static Pair<Integer, Integer> parsePair(String str) {
        Pair<Integer, Integer> pair = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Anything that is not two plain numbers split by a hyphen is swallowed by the
                // catch and gives null: "3" has no second part, and "-1-2" splits into an empty
                // first part that fails to parse. Only the first two parts count, so "1-2-3" gives
                // (1, 2).
                String[] words = str.split("\\-");
                int from = Integer.parseInt(words[0]);
                int to = Integer.parseInt(words[1]);

                pair = new Pair<Integer, Integer>(from, to);
            } catch (Throwable ex) {
            }
        }

        return pair;
    }

    /**
     * Tracks stay null, and id and lastViewPosition stay 0 with this form.
     */
    public SubtitleSegment(String fileId, int fileType, String uri, String name, String subtitlePath, int qingxiduType) {
        this.fileId = fileId;
        this.fileType = fileType;
        this.uri = uri;
        this.name = name;
        this.subtitlePath = subtitlePath;
        this.qingxiduType = qingxiduType;
    }

    public SubtitleSegment(int id, String fileId, int fileType, String uri,
                           String audioTrack, String subtitleTrack, String name, String subtitlePath,
                           int qingxiduType, long lastViewPosition, String lastDanci) {
        this.id = id;
        this.audioTrack = parsePair(audioTrack);
        this.subtitleTrack = parsePair(subtitleTrack);
        this.name = name;
        this.qingxiduType = qingxiduType;
        this.subtitlePath = subtitlePath;
        this.uri = uri;
        this.fileId = fileId;
        this.fileType = fileType;
        this.lastViewPosition = lastViewPosition;
        this.lastDanci = lastDanci;
    }


}
