package com.google.android.exoplayer2.bean;

/**
 * Plain data holder with no behaviour.
 */
public final class PlayRecord {
    public String path;
    public int type;
    public int state;
    public long totalBytes;
    public long createdTime;
    public long updatedTime;
}
