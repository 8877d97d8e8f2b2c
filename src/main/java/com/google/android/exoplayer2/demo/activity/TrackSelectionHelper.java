package com.google.android.exoplayer2.demo.activity;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Button;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.f.p;
import com.google.android.exoplayer2.f.q;
import com.google.android.exoplayer2.i.g;
import com.google.android.exoplayer2.k.i;
import com.google.android.exoplayer2.util.Logger;

import java.util.Locale;

/**
 * Moves a button's track choice to the next track, wrapping to the next group and back to the
 * start, and applies it to the track selector.
 */
final class TrackSelectionHelper  {


  private static final g.a_2 fixedFactory = new com.google.android.exoplayer2.i.d.a_2();
  private static final g.a_2 randomFactory = new com.google.android.exoplayer2.i.f.a_2();

  private final com.google.android.exoplayer2.i.e trackSelector;
  private final g.a_2 adaptiveFactory;

  private boolean rendererDisabled;
  private q trackGroups;
  private boolean[] adaptiveFlags;
  private com.google.android.exoplayer2.i.e.b_2 selectionOverride;
	private com.google.android.exoplayer2.i.e.a_2 mappedTrackInfo;
	private int rendererIndex;

  /**
   * @param trackSelector Selector used to update the selected tracks.
   * @param adaptiveFactory A factory for generating selections containing multiple tracks for
   *     adaptive playback, or null if adaptive selections are not allowed. If null then selections
   *     containing a single track only will be generated.
   */
  public TrackSelectionHelper(com.google.android.exoplayer2.i.e trackSelector, g.a_2 adaptiveFactory) {
    this.trackSelector = trackSelector;
    this.adaptiveFactory = adaptiveFactory;
  }

	public Pair<Integer, Integer> cycleTrack(String type, final Button btn, final com.google.android.exoplayer2.i.e.a_2 mappedTrackInfo, final int rendererIndex) {
		this.mappedTrackInfo = mappedTrackInfo;
		this.rendererIndex = rendererIndex;


		// The button tag holds the current (group, track) pair; with no tag nothing changes and
		// null is returned.
		Pair<Integer, Integer> tag = (Pair<Integer, Integer>)btn.getTag();
		if(tag == null){
			return null;
		}
		
		int nowGroupIndex = tag.first;
		int nowTrackIndex = tag.second;

		trackGroups = mappedTrackInfo.a(rendererIndex);
		adaptiveFlags = new boolean[trackGroups.b];
		for (int i = 0; i < trackGroups.b; i++) {
			// A group counts as adaptive only with an adaptive factory, a nonzero value from
			// mappedTrackInfo for it, and more than one track.
			adaptiveFlags[i] = adaptiveFactory != null && mappedTrackInfo.a(rendererIndex, i) != 0
			&& trackGroups.a(i).a > 1;
		}

		rendererDisabled = trackSelector.a(rendererIndex);
		selectionOverride = trackSelector.a(rendererIndex, trackGroups);

		p group = trackGroups.a(nowGroupIndex);

		if(group == null || group.a == 0){
			return null;
		}

		int nextGroupIndex = 0;
		int nextTrackIndex = 0;
		// Example with groups of 2 and 3 tracks: (0,0) goes to (0,1), then (1,0), (1,1), (1,2),
		// then back to (0,0).
		if(nowTrackIndex<group.a -1){
			nextTrackIndex = nowTrackIndex + 1;
			nextGroupIndex = nowGroupIndex;
		}else{
			nextGroupIndex = nowGroupIndex + 1;
			if(nextGroupIndex >= trackGroups.b){
				nextGroupIndex = 0;
				nextTrackIndex = 0;
			}else{
				nextTrackIndex = 0;
			}
		}
		
		Logger.debug("nowGroupIndex="+nowGroupIndex +", nowTrackIndex="+nowTrackIndex+", nextGroupIndex="+nextGroupIndex+", nextTrackIndex="+nextTrackIndex);

		// Happens only with a single group holding one track; there is nothing to move to, so
		// nothing is applied.
		if(nowGroupIndex == nextGroupIndex && nowTrackIndex == nextTrackIndex){
			return null;
		}

		if (adaptiveFlags[nextGroupIndex] && selectionOverride != null
				&& selectionOverride.b == nextGroupIndex) {
				// The group being modified is adaptive and we already have a non-null override.

				Logger.debug( "The group being modified is adaptive and we already have a non-null override");
				
				// The button cycles one track at a time, so the override holds just the next track
				// rather than adding it to the old ones.
				int[] tracks = {nextTrackIndex};

				g.a_2 factory = tracks.length == 1
				? fixedFactory
				: adaptiveFactory;
				selectionOverride = new com.google.android.exoplayer2.i.e.b_2(factory, nextGroupIndex, tracks);
				} else {
				// Replace any existing override for the group being modified.
				selectionOverride = new com.google.android.exoplayer2.i.e.b_2(fixedFactory, nextGroupIndex, nextTrackIndex);

				Logger.debug("override = new SelectionOverride");
		}

		trackSelector.a(rendererIndex, rendererDisabled);
		if (selectionOverride != null) {
		trackSelector.a(rendererIndex, trackGroups, selectionOverride);
		} else {
		trackSelector.b(rendererIndex);
		}

		// Tag, text and the return value all hold the new pair, so the next call continues from
		// it.
		btn.setText(formatTrackName(type, trackGroups.a(nextGroupIndex).a(nextTrackIndex)));
		btn.setTag(new Pair(nextGroupIndex, nextTrackIndex));
		return new Pair(nextGroupIndex, nextTrackIndex);
	}

  // Internal methods.

  public static String formatTrackName(String type,  Format format) {

    String trackName;
    // Video tracks show resolution, bitrate and id, for example "1280x720, 2.50Mbit, 1"; other
    // tracks show up to three upper-case letters of the language.
    if (i.b(format.sampleMimeType)) {
      String resolution = format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? ""
          : format.width + "x" + format.height;
      String bitRate = format.bitrate == Format.NO_VALUE ? ""
          : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
      
      trackName = joinNonEmpty(resolution, bitRate);
      trackName = joinNonEmpty(trackName, format.id == null ? "" : format.id + "");
    } else {
      // The result of this call is not used.
      i.a(format.sampleMimeType);
      String language = !TextUtils.isEmpty(format.language) && !"und".equals(format.language)
          ? format.language : "";
      trackName = (language.length() > 3 ? language.substring(0, 3) : language).toUpperCase(Locale.US);
    }
    
    
    Logger.debug( "trackName="+trackName);
    
    // An empty name gives an empty label with no type prefix, instead of something like "audio-".
    if(trackName.length() == 0){
    	return "";
    }
    
    return type+"-"+trackName;
  }

  private static String joinNonEmpty(String first, String second) {
    return first.length() == 0 ? second : second.length() == 0 ? first
        : first + ", " + second;
  }

}
