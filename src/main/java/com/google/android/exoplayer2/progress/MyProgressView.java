package com.google.android.exoplayer2.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning wait sign of the translation screen.
 */
public class MyProgressView extends ProgressBar {
    /**
     * The two-argument constructor lets layouts inflate this view from XML.
     */
    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
