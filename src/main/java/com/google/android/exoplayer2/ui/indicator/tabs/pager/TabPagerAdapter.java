/*
 * Serves a TabList's fragments and titles to the pager by position, reading the lists on each
 * call. The count, the page and the title all come from the two parallel lists that addTab fills
 * together.
 */
package com.google.android.exoplayer2.ui.indicator.tabs.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of a TabList.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    private final TabList tabs;

    public TabPagerAdapter(FragmentManager fm, TabList tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabs.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.titles.get(position);
    }
}
