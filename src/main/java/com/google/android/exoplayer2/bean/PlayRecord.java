package com.google.android.exoplayer2.bean;

/**
 * A dub recording of one clip of a video, a row of the ar table.
 */
public final class PlayRecord {
    public String path;
    public int id;
    public int videoId;
    public long recordTime;
    public long startTime;
    public long endTime;
}
