/*
 * Holds one video file's fields, with identity resting on path alone: equals and hashCode use only
 * path, so two instances with different id, size or names but the same path are equal and collapse
 * in sets and maps, and two null paths are equal too.
 */
package com.google.android.exoplayer2.bean;

/**
 * A video file on the device, a row of the lvideo table; equal when the path is.
 */
public final class LocalVideo {
    public int id;
    public long fileSize;
    public long duration;
    public String path;
    public String remotePath;
    public String name;
    public String lastListenTime;

    public LocalVideo() {
    }

    /**
     * Path-only instance, enough to find a matching entry by equality.
     */
    public LocalVideo(String path) {
        this.path = path;
    }

    public LocalVideo(String name, String path, long fileSize, long duration) {
        this.name = name;
        this.path = path;
        this.fileSize = fileSize;
        this.duration = duration;
    }

    public LocalVideo(String name, String path, String remotePath, String lastListenTime) {
        this.name = name;
        this.path = path;
        this.remotePath = remotePath;
        this.lastListenTime = lastListenTime;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LocalVideo && (path == null ? ((LocalVideo) obj).path == null : path.equals(((LocalVideo) obj).path));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        // lastListenTime is left out of this text.
        return "LocalVideo{id=" + id + ", name=" + name + ", path=" + path + ", remotePath=" + remotePath
                + ", fileSize=" + fileSize + ", duration=" + duration + "}";
    }
}
