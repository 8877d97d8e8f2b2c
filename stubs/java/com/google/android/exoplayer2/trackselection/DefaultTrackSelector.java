/*
 * Picks one fixed track per renderer, preferring a track in a given language and restoring saved
 * audio and text choices.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class DefaultTrackSelector extends MappingTrackSelector {
    private String preferredLanguage;
    private Pair<Integer, Integer> savedAudio;
    private Pair<Integer, Integer> savedText;

    /**
     * The factory is ignored, so no adaptive selection is ever made, unlike ExoPlayer's
     * DefaultTrackSelector.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveFactory) {
    }

    /** Clears every override. */
    public void clearSelectionOverrides() {
        clearOverrides();
    }

    /** Prefers a language, and restores saved (group, track) choices for audio and text once tracks are known. */
    public void setPreferredTracks(String language, Pair<Integer, Integer> audio, Pair<Integer, Integer> text) {
        preferredLanguage = language;
        savedAudio = audio;
        savedText = text;
    }

    @Override
    protected void onGroupsKnown(int[] types, MappingTrackSelector.MappedTrackInfo info) {
        for (int r = 0; r < info.length; r++) {
            Pair<Integer, Integer> saved = types[r] == 1 ? savedAudio : types[r] == 3 ? savedText : null;
            TrackGroupArray groups = info.getTrackGroups(r);
            if (saved != null && saved.first >= 0 && saved.first < groups.length && saved.second >= 0
                    && saved.second < groups.get(saved.first).length) {
                restore(r, new SelectionOverride(null, saved.first, saved.second));
            }
        }
        savedAudio = null;
        savedText = null;
    }

    @Override
    protected int[] preferred(int trackType, TrackGroupArray groups) {
        int[] first = null;
        for (int gi = 0; gi < groups.length; gi++) {
            for (int ti = 0; ti < groups.get(gi).length; ti++) {
                Format f = groups.get(gi).getFormat(ti);
                if (preferredLanguage != null && preferredLanguage.equals(f.language)) {
                    return new int[]{gi, ti};
                }
                if (first == null && (trackType != 3 || (f.selectionFlags & 1) != 0)) {
                    first = new int[]{gi, ti};
                }
            }
        }
        return first;
    }
}
