package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.f.p;
import com.google.android.exoplayer2.f.q;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ExoPlayer r2 (the renderer library this build cannot have), under the names the app calls. */
public abstract class e {
    /** The track groups of each renderer; a is the renderer count. */
    public static final class a_2 {
        public final int a;
        private final int[] types;
        private final q[] groups;

        a_2(int[] types, q[] groups) {
            this.a = groups.length;
            this.types = types;
            this.groups = groups;
        }

        public q a(int renderer) {
            return groups[renderer];
        }

        /** 0 when no renderer of the type has tracks, 3 when they play; never 1 (unsupported). */
        public int b(int trackType) {
            for (int i = 0; i < a; i++) {
                if (types[i] == trackType && groups[i].b > 0) {
                    return 3;
                }
            }
            return 0;
        }

        public int a(int renderer, int group) {
            return 0;
        }
    }

    /** A chosen group (b) and its tracks (c). */
    public static final class b_2 {
        public final g.a_2 a;
        public final int b;
        public final int[] c;

        public b_2(g.a_2 factory, int group, int... tracks) {
            this.a = factory;
            this.b = group;
            this.c = tracks;
        }
    }

    /** Told when the selection must be made again. */
    public interface Invalidation {
        void onSelectionInvalidated();
    }

    private final Map<Integer, b_2> overrides = new HashMap<>();
    private final Map<Integer, Boolean> disabled = new HashMap<>();
    private a_2 current;
    private Invalidation invalidation;

    public void setInvalidation(Invalidation invalidation) {
        this.invalidation = invalidation;
    }

    public boolean a(int renderer) {
        return Boolean.TRUE.equals(disabled.get(renderer));
    }

    public b_2 a(int renderer, q groups) {
        return overrides.get(renderer);
    }

    public void a(int renderer, boolean isDisabled) {
        disabled.put(renderer, isDisabled);
        invalidate();
    }

    public void a(int renderer, q groups, b_2 override) {
        overrides.put(renderer, override);
        invalidate();
    }

    public void b(int renderer) {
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

    public a_2 b() {
        return current;
    }

    /** Picks a track for each renderer: the override if it fits, else what the subclass prefers. */
    public h select(int[] types, q[] groups) {
        current = new a_2(types, groups);
        onGroupsKnown(types, current);
        g[] selections = new g[groups.length];
        for (int r = 0; r < groups.length; r++) {
            b_2 o = overrides.get(r);
            int[] pick = o != null && o.b < groups[r].b && o.c.length > 0 && o.c[0] < groups[r].a(o.b).a
                    ? new int[]{o.b, o.c[0]} : preferred(types[r], groups[r]);
            if (!a(r) && pick != null) {
                selections[r] = new Fixed(groups[r].a(pick[0]), pick[1]);
            }
        }
        return new h(selections);
    }

    protected void onGroupsKnown(int[] types, a_2 info) {
    }

    /** Sets an override without asking for a new selection. */
    protected void restore(int renderer, b_2 override) {
        overrides.put(renderer, override);
    }

    /** (group, track) to play for a renderer of the type, or null for none. */
    protected abstract int[] preferred(int trackType, q groups);

    private static final class Fixed implements g {
        private final p group;
        private final int index;

        Fixed(p group, int index) {
            this.group = group;
            this.index = index;
        }

        @Override
        public p d() {
            return group;
        }

        @Override
        public int g() {
            return index;
        }

        @Override
        public Format f() {
            return group.a(index);
        }
    }
}
