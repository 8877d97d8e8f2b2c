package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class DefaultBandwidthMeter implements TransferListener<Object> {
    /**
     * This only sums bytes; ExoPlayer's meter also estimates bitrate.
     */
    private long bytes;

    @Override
    public void onTransferEnd() {
    }

    @Override
    public void onTransferStart() {
    }

    @Override
    public synchronized void onBytesTransferred(int count) {
        bytes += count;
    }
}
