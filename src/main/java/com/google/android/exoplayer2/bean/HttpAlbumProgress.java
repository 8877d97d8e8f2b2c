/*
 * Records where viewing of one album stopped: the current video id, the position in it, an offset,
 * the last viewing time and a raw data string, along with a database id and type. Identity is the
 * album alone, so equals and hashCode treat any two records for the same albumId as the same
 * entry.
 */
package com.google.android.exoplayer2.bean;

public final class HttpAlbumProgress {
    public int type;
    public int dbId;
    public int hasNsUrl;
    public int albumId;
    public String lastLookTime;
    public int offset;

    public String data;
    public int currentVid;
    public long vidPosition;

    public HttpAlbumProgress(String data, int dbId, int hasNsUrl, int albumId,
                             String lastLookTime, int offset, int type,
                             int currentVid, long vidPosition) {
        this.data = data;
        this.dbId = dbId;
        this.hasNsUrl = hasNsUrl;
        this.albumId = albumId;
        this.lastLookTime = lastLookTime;
        this.offset = offset;
        this.type = type;
        this.currentVid = currentVid;
        this.vidPosition = vidPosition;
    }

    public HttpAlbumProgress() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        HttpAlbumProgress that = (HttpAlbumProgress) obj;

        // Example: records for albumId 7 with different currentVid or vidPosition are equal and
        // both hash to 7, so a hash set keeps only one of them.
        return albumId == that.albumId;
    }

    @Override
    public final String toString() {
        return "HttpAlbumBean{" +
                "currentVID=" + currentVid +
                ", dbID=" + dbId +
                ", id=" + albumId +
                ", type=" + type +
                ", offset=" + offset +
                ", hasNSUrl=" + hasNsUrl +
                ", lastLookTime='" + lastLookTime + '\'' +
                ", vidPosition=" + vidPosition +
                ", data='" + data + '\'' +
                '}';
    }

    @Override
    public final int hashCode() {
        return albumId;
    }
}
