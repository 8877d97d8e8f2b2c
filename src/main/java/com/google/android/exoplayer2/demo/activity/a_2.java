package com.google.android.exoplayer2.demo.activity;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.util.Logger;

import java.io.IOException;

/**
 * Logs the player's events.
 */
final class a_2 implements e_2.a_2, com.google.android.exoplayer2.a.d, com.google.android.exoplayer2.m.e,
        com.google.android.exoplayer2.metadata.c.a_2, com.google.android.exoplayer2.f.a_2, com.google.android.exoplayer2.f.f.a_2 {

    a_2(com.google.android.exoplayer2.i.c trackSelector) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.debug("loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Logger.debug("state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onTimelineChanged(q timeline, Object manifest) {
        Logger.debug("timeline [windows " + timeline.b() + "]");
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.f.q trackGroups, com.google.android.exoplayer2.i.h trackSelections) {
        Logger.debug("tracksChanged");
    }

    @Override
    public void onPlayerError(d_2 error) {
        Logger.error("playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.debug("positionDiscontinuity");
    }

    @Override
    public void onLoadError(IOException error) {
        Logger.error("loadError", error);
    }
}
