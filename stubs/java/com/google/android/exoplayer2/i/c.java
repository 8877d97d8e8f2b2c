package com.google.android.exoplayer2.i;

import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.f.q;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class c extends e {
    private String preferredLanguage;
    private Pair<Integer, Integer> savedAudio;
    private Pair<Integer, Integer> savedText;

    public c(g.a_2 adaptiveFactory) {
    }

    /** Clears every override. */
    public void a() {
        clearOverrides();
    }

    /** Prefers a language, and restores saved (group, track) choices for audio and text once tracks are known. */
    public void a(String language, Pair<Integer, Integer> audio, Pair<Integer, Integer> text) {
        preferredLanguage = language;
        savedAudio = audio;
        savedText = text;
    }

    @Override
    protected void onGroupsKnown(int[] types, e.a_2 info) {
        for (int r = 0; r < info.a; r++) {
            Pair<Integer, Integer> saved = types[r] == 1 ? savedAudio : types[r] == 3 ? savedText : null;
            q groups = info.a(r);
            if (saved != null && saved.first >= 0 && saved.first < groups.b && saved.second >= 0
                    && saved.second < groups.a(saved.first).a) {
                restore(r, new b_2(null, saved.first, saved.second));
            }
        }
        savedAudio = null;
        savedText = null;
    }

    @Override
    protected int[] preferred(int trackType, q groups) {
        int[] first = null;
        for (int gi = 0; gi < groups.b; gi++) {
            for (int ti = 0; ti < groups.a(gi).a; ti++) {
                Format f = groups.a(gi).a(ti);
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
