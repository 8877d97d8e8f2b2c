/*
 * A ViewPager whose private scroller can be swapped by reflection for a DurationScroller, so page
 * changes animate with that scroller's fixed duration. Touch interception is also wrapped: an
 * IllegalArgumentException from the base class is logged and treated as "don't intercept".
 */
package com.google.android.exoplayer2.ui.indicator.springindicator.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * ViewPager whose internal scroller can be replaced by a faster
 * {@link DurationScroller}.
 */
public class ScrollerViewPager extends ViewPager {

    private static final String TAG = ScrollerViewPager.class.getSimpleName();

    private int scrollDuration = 1000;

    public ScrollerViewPager(Context context) {
        super(context);
    }

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the ViewPager's private "mScroller" via reflection with a
     * {@link DurationScroller} set to the fast duration.
     */
    public final void replaceScroller() {
        scrollDuration = 500;
        try {
            // The field is looked up on ViewPager.class rather than getClass(), because
            // getDeclaredField only sees fields declared by that exact class, not inherited ones.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            DurationScroller scroll = new DurationScroller(
                    getContext(), new DecelerateInterpolator(1.5f));
            scroll.setFastDuration();

            // If the field can't be found or set, the exception is caught and the pager keeps its
            // own scroller.
            scroller.set(this, scroll);

        }catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e){
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
			boolean flag=super.onInterceptTouchEvent(event);
			return flag;
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, "onInterceptTouchEvent in IllegalArgumentException");
			return false;
		}
    }

}
