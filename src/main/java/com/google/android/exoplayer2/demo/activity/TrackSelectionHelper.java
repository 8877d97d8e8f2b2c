/*
 * Steps a renderer's track choice to the next track each time a button is pressed. The button's
 * tag holds the current pair of group and track. cycleTrack reads the renderer's track groups and
 * current override, then moves to the next track, wrapping to the next group and finally back to
 * group 0. It then sets a single-track override and writes the new label and tag back to the
 * button. formatTrackName builds the button label from a track's Format.
 */
package com.google.android.exoplayer2.demo.activity;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Button;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Logger;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.Locale;

final class TrackSelectionHelper  {


  /**
   * Both factories are stateless and shared by every instance; every override that cycleTrack
   * installs uses fixedFactory.
   */
  private static final TrackSelection.Factory fixedFactory = new FixedTrackSelection.Factory();
  private static final TrackSelection.Factory randomFactory = new RandomTrackSelection.Factory();

  private final MappingTrackSelector trackSelector;
  private final TrackSelection.Factory adaptiveFactory;

  private boolean rendererDisabled;
  private TrackGroupArray trackGroups;
  /**
   * A group is adaptive only if an adaptive factory was given, the renderer reports non-zero
   * adaptive support for it, and it has more than one track.
   */
  private boolean[] adaptiveFlags;
  private MappingTrackSelector.SelectionOverride selectionOverride;
	private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
	private int rendererIndex;

  /**
   * @param trackSelector Selector used to update the selected tracks.
   * @param adaptiveFactory A factory for generating selections containing multiple tracks for
   *     adaptive playback, or null if adaptive selections are not allowed. If null then selections
   *     containing a single track only will be generated.
   */
  public TrackSelectionHelper(MappingTrackSelector trackSelector, TrackSelection.Factory adaptiveFactory) {
    this.trackSelector = trackSelector;
    this.adaptiveFactory = adaptiveFactory;
  }

	/**
	 * Returns the new pair of group and track, or null when nothing changed: the button has no
	 * tag, the group is empty, or the next position is the current one. The button must be tagged
	 * with a valid Pair before the first call.
	 */
	public Pair<Integer, Integer> cycleTrack(String type, final Button btn, final MappingTrackSelector.MappedTrackInfo mappedTrackInfo, final int rendererIndex) {
		this.mappedTrackInfo = mappedTrackInfo;
		this.rendererIndex = rendererIndex;


		Pair<Integer, Integer> tag = (Pair<Integer, Integer>)btn.getTag();
		if(tag == null){
			return null;
		}
		
		int nowGroupIndex = tag.first;
		int nowTrackIndex = tag.second;

		trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
		// Rebuilt on every call, so the flags always match the groups the renderer has now.
		adaptiveFlags = new boolean[trackGroups.length];
		for (int i = 0; i < trackGroups.length; i++) {
			adaptiveFlags[i] = adaptiveFactory != null && mappedTrackInfo.getAdaptiveSupport(rendererIndex, i) != 0
			&& trackGroups.get(i).length > 1;
		}

		// The disabled state is read here only so that it can be written back unchanged below.
		rendererDisabled = trackSelector.getRendererDisabled(rendererIndex);
		selectionOverride = trackSelector.getSelectionOverride(rendererIndex, trackGroups);

		TrackGroup group = trackGroups.get(nowGroupIndex);

		if(group == null || group.length == 0){
			return null;
		}

		int nextGroupIndex = 0;
		int nextTrackIndex = 0;
		// Example with group lengths [2, 1]: (0,0) goes to (0,1), (0,1) goes to (1,0), and (1,0)
		// is the last track of the last group, so it wraps to (0,0).
		if(nowTrackIndex<group.length -1){
			nextTrackIndex = nowTrackIndex + 1;
			nextGroupIndex = nowGroupIndex;
		}else{
			nextGroupIndex = nowGroupIndex + 1;
			if(nextGroupIndex >= trackGroups.length){
				nextGroupIndex = 0;
				nextTrackIndex = 0;
			}else{
				nextTrackIndex = 0;
			}
		}
		
		Logger.debug("nowGroupIndex="+nowGroupIndex +", nowTrackIndex="+nowTrackIndex+", nextGroupIndex="+nextGroupIndex+", nextTrackIndex="+nextTrackIndex);

		// This happens only when there is a single group with a single track: (0,0) wraps back to
		// (0,0), and the selector and button are left untouched.
		if(nowGroupIndex == nextGroupIndex && nowTrackIndex == nextTrackIndex){
			return null;
		}

		if (adaptiveFlags[nextGroupIndex] && selectionOverride != null
				&& selectionOverride.groupIndex == nextGroupIndex) {
				// The group being modified is adaptive and we already have a non-null override.

				Logger.debug( "The group being modified is adaptive and we already have a non-null override");
				
				// The button cycles one track at a time, so the override holds just the next track
				// rather than adding it to the old ones.
				int[] tracks = {nextTrackIndex};

				// tracks always holds one element, so this choice always picks fixedFactory, and
				// both branches give the same one-track override.
				TrackSelection.Factory factory = tracks.length == 1
				? fixedFactory
				: adaptiveFactory;
				selectionOverride = new MappingTrackSelector.SelectionOverride(factory, nextGroupIndex, tracks);
				} else {
				// Replace any existing override for the group being modified.
				selectionOverride = new MappingTrackSelector.SelectionOverride(fixedFactory, nextGroupIndex, nextTrackIndex);

				Logger.debug("override = new SelectionOverride");
		}

		// The renderer's disabled state is kept as it was; the override below then selects the
		// next track.
		trackSelector.setRendererDisabled(rendererIndex, rendererDisabled);
		if (selectionOverride != null) {
		trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
		} else {
		trackSelector.clearSelectionOverrides(rendererIndex);
		}

		btn.setText(formatTrackName(type, trackGroups.get(nextGroupIndex).getFormat(nextTrackIndex)));
		// The new tag becomes the starting point for the next call.
		btn.setTag(new Pair(nextGroupIndex, nextTrackIndex));
		return new Pair(nextGroupIndex, nextTrackIndex);
	}

  // Internal methods.

  public static String formatTrackName(String type,  Format format) {

    // Video label example: 1280x720 at 2,500,000 bit/s with id "1" and type "V" gives "V-1280x720,
    // 2.50Mbit, 1". Other formats use their language, so "eng" gives "ENG". An empty label is
    // returned without the type prefix.
    String trackName;
    if (MimeTypes.isVideo(format.sampleMimeType)) {
      String resolution = format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? ""
          : format.width + "x" + format.height;
      String bitRate = format.bitrate == Format.NO_VALUE ? ""
          : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
      
      trackName = joinNonEmpty(resolution, bitRate);
      trackName = joinNonEmpty(trackName, format.id == null ? "" : format.id + "");
    } else {
      MimeTypes.isAudio(format.sampleMimeType);
      String language = !TextUtils.isEmpty(format.language) && !"und".equals(format.language)
          ? format.language : "";
      // The language is cut to at most three characters and upper-cased: "en-US" becomes "EN-",
      // while "und" or an empty language gives "".
      trackName = (language.length() > 3 ? language.substring(0, 3) : language).toUpperCase(Locale.US);
    }
    
    
    Logger.debug( "trackName="+trackName);
    
    if(trackName.length() == 0){
    	return "";
    }
    
    return type+"-"+trackName;
  }

  /**
   * Joins with ", " only when both parts are non-empty: ("", "x") gives "x", ("a", "") gives "a",
   * and ("a", "b") gives "a, b".
   */
  private static String joinNonEmpty(String first, String second) {
    return first.length() == 0 ? second : second.length() == 0 ? first
        : first + ", " + second;
  }

}
