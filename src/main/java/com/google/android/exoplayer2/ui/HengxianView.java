/*
 * Draws a horizontal progress bar: the whole view is filled grey, then a white rectangle covers
 * the left part, whose width is the measured width times the progress fraction. setProgress stores
 * the fraction and calls invalidate so the next draw shows it.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 一个简单横线显示View，仅显示矩形和显示进度
 */
public class HengxianView extends View {
    /**
     * Fraction of the width painted white. It defaults to 0.5, so half the bar shows before any
     * setProgress call. Values are used as given, with no clamping.
     */
    private float progress=0.5f;
    private Paint paint;

    public HengxianView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public HengxianView(Context context) {
        super(context);
        paint = new Paint();
    }

    /**
     * 设置进度
     */
    public final void setProgress(float data) {
        progress = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) {
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // Example: a width of 200 and a progress of 0.25 give a white rectangle from x 0 to 50
            // over the grey one.
            canvas.drawRect(0, 0, getMeasuredWidth() * progress, getMeasuredHeight(), paint);
        }
    }
}
