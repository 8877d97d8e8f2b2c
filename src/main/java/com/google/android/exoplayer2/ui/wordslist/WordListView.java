/*
 * A ListView that draws and drives its own SectionIndexBar in place of the platform fast scroller.
 * Enabling fast scroll creates one bar, which is drawn over the list after every draw. The bar
 * gets first claim on every touch and is told of each new adapter and size change.
 * setSuppressOverlay only stops the drawing; the bar keeps receiving touches.
 */
package com.google.android.exoplayer2.ui.wordslist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持fastscroll滚动条
 */
public class WordListView extends ListView {
	/**
	 * isFastScrollEnabled reports this flag rather than the platform's state.
	 */
	protected boolean fastScrollOn = false;
	protected SectionIndexBar fastScroller = null;
	protected GestureDetector gestureDetector = null;
	protected boolean suppressOverlay = false;
	protected boolean alwaysVisible = false;

	public WordListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WordListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollOn;
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		this.fastScrollOn = enabled;
		if (this.fastScrollOn == true) {
			// A bar is created only once while enabled; enabling again keeps the existing one.
			if (this.fastScroller == null) {
				this.fastScroller = new SectionIndexBar(this.getContext(), this);
				this.fastScroller.setAutoHide(this.alwaysVisible);
				this.fastScroller.showBackground();
				this.fastScroller.resetTextColor();
				if (this.alwaysVisible)
					this.fastScroller.hide();
				else
					this.fastScroller.show();
			}
		} else {
			// Disabling hides and drops the bar, so enabling again builds a fresh one.
			if (this.fastScroller != null) {
				this.fastScroller.hide();
				this.fastScroller = null;
			}
		}

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!suppressOverlay && this.fastScroller != null)
			this.fastScroller.drawIndex(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (this.fastScroller != null) {
			// A touch the bar consumes never reaches the list.
			if (this.fastScroller.handleTouch(ev) == true) {
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (this.fastScroller != null) {
			this.fastScroller.setAdapter(adapter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		if (this.fastScroller != null) {
			this.fastScroller.onSizeChanged(w, h);
		}
	}
	
	public final void setSuppressOverlay(boolean suppressOverlay) {
		this.suppressOverlay = suppressOverlay;
	}

}
