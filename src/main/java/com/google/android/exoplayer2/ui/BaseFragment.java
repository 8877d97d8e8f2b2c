package com.google.android.exoplayer2.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab pages; each names its page.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Each tab page gives its own name here; the base holds none.
     */
    protected abstract String getFragmentTag();
}
