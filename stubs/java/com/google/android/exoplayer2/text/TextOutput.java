package com.google.android.exoplayer2.text;

import java.util.List;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public interface TextOutput {
    /** The subtitle lines to show now; empty when none. */
    void onCues(List<CharSequence> cues);
}
