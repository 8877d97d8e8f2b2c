package com.google.android.exoplayer2.f;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public final class q {
    /** Number of groups. */
    public final int b;
    private final p[] groups;

    public q(p... groups) {
        this.groups = groups;
        this.b = groups.length;
    }

    public p a(int index) {
        return groups[index];
    }

    public int a(p group) {
        for (int i = 0; i < b; i++) {
            if (groups[i] == group) {
                return i;
            }
        }
        return -1;
    }
}
