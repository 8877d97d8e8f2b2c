package com.google.android.exoplayer2.ui.indicator.tabs.pager;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages in order, each a fragment with its title.
 */
public final class TabList {
    /**
     * Both lists grow together, so index i pairs a fragment with its title.
     */
    final List<Fragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    public void addTab(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
