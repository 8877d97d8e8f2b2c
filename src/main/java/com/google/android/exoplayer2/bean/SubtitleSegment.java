package com.google.android.exoplayer2.bean;

import android.text.TextUtils;
import android.util.Pair;

public final class SubtitleSegment {
    public String text;
    public int index;

    public Pair<Integer, Integer> timeRange;
    public Pair<Integer, Integer> wordRange;
    public long timestamp;
    public String audioPath;

    public int sentenceId;
    public String meaning;
    public String sourceText;
    public String pronunciation;
    public int sortOrder;

    public SubtitleSegment() {
    }

    /**
     * Produces "<first>-<second>", the format parsePair reads back; null gives "".
     */
    public static String toPairString(Pair<Integer, Integer> pair) {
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
                // A negative number such as "-1-5" splits into an empty first part and fails, so
                // this yields null.
                String[] words = str.split("\\-");
                int from = Integer.parseInt(words[0]);
                int to = Integer.parseInt(words[1]);

                pair = new Pair<Integer, Integer>(from, to);
            } catch (Throwable ex) {
            }
        }

        return pair;
    }

    public SubtitleSegment(String text, int index, String meaning, String sourceText, String pronunciation, int sortOrder) {
        this.text = text;
        this.index = index;
        this.meaning = meaning;
        this.sourceText = sourceText;
        this.pronunciation = pronunciation;
        this.sortOrder = sortOrder;
    }

    /**
     * Range arguments are strings like "100-250"; malformed or empty ones leave the range null.
     */
    public SubtitleSegment(int sentenceId, String text, int index, String meaning,
                           String timeRange, String wordRange, String sourceText, String pronunciation,
                           int sortOrder, long timestamp, String audioPath) {
        this.sentenceId = sentenceId;
        this.timeRange = parsePair(timeRange);
        this.wordRange = parsePair(wordRange);
        this.sourceText = sourceText;
        this.sortOrder = sortOrder;
        this.pronunciation = pronunciation;
        this.meaning = meaning;
        this.text = text;
        this.index = index;
        this.timestamp = timestamp;
        this.audioPath = audioPath;
    }


}
