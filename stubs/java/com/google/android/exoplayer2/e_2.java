package com.google.android.exoplayer2;

import com.google.android.exoplayer2.f.q;
import com.google.android.exoplayer2.i.h;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface e_2 {
    /** The player's event listener; states are 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface a_2 {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(com.google.android.exoplayer2.q timeline, Object manifest);

        void onTracksChanged(q trackGroups, h trackSelections);

        void onPlayerError(d_2 error);

        void onPositionDiscontinuity();
    }
}
