/*
 * Keeps per-renderer overrides and disabled flags, and turns track groups into one fixed selection
 * per renderer, calling the set invalidation on each public change.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public abstract class MappingTrackSelector {
    /** The track groups of each renderer; length is the renderer count. */
    public static final class MappedTrackInfo {
        public final int length;
        private final int[] types;
        private final TrackGroupArray[] groups;

        MappedTrackInfo(int[] types, TrackGroupArray[] groups) {
            this.length = groups.length;
            this.types = types;
            this.groups = groups;
        }

        public TrackGroupArray getTrackGroups(int renderer) {
            return groups[renderer];
        }

        /** 0 when no renderer of the type has tracks, 3 when they play; never 1 (unsupported). */
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < length; i++) {
                if (types[i] == trackType && groups[i].length > 0) {
                    return 3;
                }
            }
            return 0;
        }

        /**
         * Always 0 here, whereas ExoPlayer derives adaptive support from the renderer's
         * capabilities.
         */
        public int getAdaptiveSupport(int renderer, int group) {
            return 0;
        }
    }

    /** A chosen group and its tracks. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int group, int... tracks) {
            this.factory = factory;
            this.groupIndex = group;
            this.tracks = tracks;
        }
    }

    /** Told when the selection must be made again. */
    public interface Invalidation {
        void onSelectionInvalidated();
    }

    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();
    private final Map<Integer, Boolean> disabled = new HashMap<>();
    private MappedTrackInfo current;
    private Invalidation invalidation;

    public void setInvalidation(Invalidation invalidation) {
        this.invalidation = invalidation;
    }

    public boolean getRendererDisabled(int renderer) {
        return Boolean.TRUE.equals(disabled.get(renderer));
    }

    /**
     * The groups argument is ignored, so one override per renderer applies to any track groups,
     * whereas ExoPlayer keeps overrides per renderer and track group array.
     */
    public SelectionOverride getSelectionOverride(int renderer, TrackGroupArray groups) {
        return overrides.get(renderer);
    }

    public void setRendererDisabled(int renderer, boolean isDisabled) {
        disabled.put(renderer, isDisabled);
        invalidate();
    }

    public void setSelectionOverride(int renderer, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(renderer, override);
        invalidate();
    }

    public void clearSelectionOverrides(int renderer) {
        overrides.remove(renderer);
        invalidate();
    }

    protected void clearOverrides() {
        overrides.clear();
        invalidate();
    }

    private void invalidate() {
        if (invalidation != null) {
            invalidation.onSelectionInvalidated();
        }
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return current;
    }

    /** Picks a track for each renderer: the override if it fits, else what the subclass prefers. */
    public TrackSelectionArray select(int[] types, TrackGroupArray[] groups) {
        current = new MappedTrackInfo(types, groups);
        onGroupsKnown(types, current);
        TrackSelection[] selections = new TrackSelection[groups.length];
        for (int r = 0; r < groups.length; r++) {
            SelectionOverride o = overrides.get(r);
            // Only the first track of an override is used, and its factory is ignored.
            int[] pick = o != null && o.groupIndex < groups[r].length && o.tracks.length > 0 && o.tracks[0] < groups[r].get(o.groupIndex).length
                    ? new int[]{o.groupIndex, o.tracks[0]} : preferred(types[r], groups[r]);
            if (!getRendererDisabled(r) && pick != null) {
                selections[r] = new Fixed(groups[r].get(pick[0]), pick[1]);
            }
        }
        return new TrackSelectionArray(selections);
    }

    protected void onGroupsKnown(int[] types, MappedTrackInfo info) {
    }

    /** Sets an override without asking for a new selection. */
    protected void restore(int renderer, SelectionOverride override) {
        overrides.put(renderer, override);
    }

    /** (group, track) to play for a renderer of the type, or null for none. */
    protected abstract int[] preferred(int trackType, TrackGroupArray groups);

    private static final class Fixed implements TrackSelection {
        private final TrackGroup group;
        private final int index;

        Fixed(TrackGroup group, int index) {
            this.group = group;
            this.index = index;
        }

        @Override
        public TrackGroup getTrackGroup() {
            return group;
        }

        @Override
        public int getSelectedIndexInTrackGroup() {
            return index;
        }

        @Override
        public Format getSelectedFormat() {
            return group.getFormat(index);
        }
    }
}
