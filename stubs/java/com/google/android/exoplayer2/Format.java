/*
 * createTextSampleFormat drops codecs, drmInitData and subsampleOffsetUs, which ExoPlayer's Format
 * keeps.
 */
package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class Format {
    public static final int NO_VALUE = -1;
    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int selectionFlags;
    public final String language;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, Object drmInitData, long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, bitrate, NO_VALUE, NO_VALUE, selectionFlags, language);
    }
}
