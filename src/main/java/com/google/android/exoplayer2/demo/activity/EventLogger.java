/*
 * Writes player, loading and track events to Logger as short text lines: ordinary changes at debug
 * level, playback and load failures at error level with the exception attached. It keeps no state
 * between calls.
 */
package com.google.android.exoplayer2.demo.activity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Logs the player's events.
 */
final class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataOutput, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {

    EventLogger(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.debug("loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // state is the player's raw integer state, logged as a number next to playWhenReady, e.g.
        // "state [true, 3]".
        Logger.debug("state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Only the window count is logged, e.g. "timeline [windows 1]"; the manifest is ignored.
        Logger.debug("timeline [windows " + timeline.getWindowCount() + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger.debug("tracksChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.error("playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.debug("positionDiscontinuity");
    }

    @Override
    public void onLoadError(IOException error) {
        // Logged only; nothing here reacts to the error.
        Logger.error("loadError", error);
    }
}
