package com.google.android.exoplayer2.ui.indicator.springindicator.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 更改item的返回或者切换至下一个item的滑动时间
 * Lets ViewPager transition/scroll faster.
 */
public final class DurationScroller extends Scroller {

    // duration in milliseconds used for every scroll, ignoring the requested one
    private int duration = 1000;

    /**
     * Neither this flag nor the scroller itself ever reads it.
     */
    boolean started = false;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored in favour of the field, so page changes always take a
        // fixed time.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form also gets the fixed duration instead of the Scroller default.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * just set faster duration.
     */
    public final void setFastDuration() {
        // Halves the 1000 ms default; this only takes effect for scrolls started after the call.
        duration = 500;
    }

}
