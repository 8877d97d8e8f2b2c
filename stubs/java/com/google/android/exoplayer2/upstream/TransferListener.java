package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface TransferListener<S> {
    /** A transfer ended. */
    void onTransferEnd();

    /** A transfer started. */
    void onTransferStart();

    /** Bytes were transferred. */
    void onBytesTransferred(int bytes);
}
