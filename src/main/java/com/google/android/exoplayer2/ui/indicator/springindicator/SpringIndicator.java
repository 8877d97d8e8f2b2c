/*
 * Builds a row of equal-width text tabs from the pager adapter's titles and registers itself as a
 * page-change listener on the pager. A tap on a tab sets the pager's page, and each selection
 * recolours the tabs through highlight. Scroll, selection and state events are passed on to the
 * one listener set by setOnPageChangeListener. The pager's adapter must be set before
 * setViewPager, since the tab count is read from it only then.
 */
package com.google.android.exoplayer2.ui.indicator.springindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page title of a pager: the current one is highlighted, a tap switches to its page,
 * and the pager's page events go on to the listener set here.
 */
public class SpringIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int SELECTED = 0xFFFFFFFF;
    private static final int NORMAL = 0xFFBBDEFB;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        viewPager = pager;
        // Removes the tabs from an earlier call, so calling again rebuilds the row rather than
        // adding to it.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setSingleLine(true);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so four titles each get a quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(this);
        // Highlights the current page at once, since the pager fires no selection event for the
        // page it already shows.
        highlight(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void highlight(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == page ? SELECTED : NORMAL);
            // Also sets the selected state, so any state-list drawables on the tabs follow the
            // highlight.
            getChildAt(i).setSelected(i == page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Recolours the tabs first, then passes the event on.
        highlight(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
