package com.google.android.exoplayer2.ui.wordslist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.google.android.exoplayer2.util.Logger;

/**
 * Draws a fading letter index along the right edge of a ListView and maps touches on it to list
 * positions. The host view must forward size changes, drawing and touch events.
 */
public final class SectionIndexBar {
	private int viewWidth;
	private int viewHeight;

	/**
	 * The states cycle HIDDEN, SHOWING, SHOWN, HIDING, back to HIDDEN. setState ignores any value
	 * outside 0..3, so new states must stay inside that range.
	 */
	private static final int STATE_HIDDEN = 0; // 隐藏状态
	private static final int STATE_SHOWING = 1;// 渐显状态
	private static final int STATE_SHOWN = 2; // 显示状态
	private static final int STATE_HIDING = 3; // 渐隐状态

	/** Current alpha level */
	private float alpha; // 透明度

	/** Current state of the indexer */
	private int state; // 当前状态
	private float density; // dp堆屏幕像素点个数的乘数因子，如果屏幕个数为240dpi，值为1.5
	private float scaledDensity;// sp的缩放因子
	/** Width of the index bar in pixels */
	private float indexBarWidth; // indexbar的本身的宽度

	/** Padding above and below indexable letters */
	private float padding; // indexbar内的所有内容距离indexbar本身四边的距离
	/** Padding above and below the bubble letter */
	private float bubblePadding;

	/** The set of sections available for indexing */
	private String sections[] = null;
	/**
	 * Each bar's own rect. It is null until the first onSizeChanged, and until then containsPoint
	 * reports false.
	 */
	private RectF indexBarRect; // indexbar其相对于父view的四边的距离

	private Paint backgroundPaint;// 背景画笔

	/** The Paint to set the color */
	private Paint textPaint;
	private boolean autoHide = false;
	/** TRUE if the user is touching the screen */
	private boolean touching;
	private boolean backgroundVisible = false;
	private int backgroundColor = Color.BLACK;
	private int textColor = Color.WHITE;

	/** The current bubble index */
	private int selectedIndex = -1;

	private float downX = -1;// 按下时的X
	private float downY = -1;// 按下时的Y

	/** The list being indexed */
	private ListView listView = null;
	private SectionIndexer indexer = null;

	/** Handler for updating the alpha levels */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (state) {
			case STATE_SHOWING:
				// Fade in effect
				alpha += (1f - alpha) * .2;
				// Each tick closes 20% of the gap to 1. Starting from 0, alpha passes 0.9 on the
				// 11th tick (1 - 0.8^11 ≈ 0.914), about 110 ms at 10 ms per tick.
				if (alpha > .9) {
					alpha = 1;
					setState(STATE_SHOWN);
				}
				listView.invalidate();
				// This still queues one tick after switching to SHOWN. That extra tick is what
				// starts auto-hide in the SHOWN case.
				scheduleFade(10);
				break;
			case STATE_SHOWN:
				if (autoHide) {
					setState(STATE_HIDING);
				}
				break;
			case STATE_HIDING:
				// Fade out effect
				alpha -= alpha * .2;
				// From 1, alpha drops below 0.1 on the 11th tick (0.8^11 ≈ 0.086).
				if (alpha < .1) {
					alpha = 0;
					setState(STATE_HIDDEN);
				}
				listView.invalidate();
				// After HIDDEN this queues one more tick, and it matches no case.
				scheduleFade(10);
				break;
			}
		}
	};

	public SectionIndexBar(Context context, ListView listView) {
		super();
		this.state = STATE_HIDDEN;
		this.density = context.getResources().getDisplayMetrics().density;
		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		this.listView = listView;

		// Only a SectionIndexer or a WordsListAdapter supplies sections. For any other adapter,
		// sections stays null and drawIndex draws no letters.
		setAdapter(this.listView.getAdapter());
		backgroundPaint = new Paint();

		textPaint = new Paint();
		// At density 1.5 the bar is 30 px wide, with 15 px outer padding and 7.5 px bubble
		// padding.
		indexBarWidth = 20 * density;
		padding = 10 * density;
		bubblePadding = 5 * density;

		backgroundPaint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12 * scaledDensity); // 12
	}

	/**
	 * Draws the sections
	 */
	private void drawSections(Canvas canvas) {
		textPaint.setColor(textColor);
		// Maps alpha from 0..1 to 0..255 so the letters fade with the bar.
		textPaint.setAlpha((int) (255 * alpha));
		// The padded height is split evenly: 370 px of content with 26 sections gives about 14.2
		// px per letter. paddingTop centres the text box in its slot, and subtracting the negative
		// ascent moves from the slot top to the baseline.
		float sectionHeight = (indexBarRect.height() - 2 * padding) / sections.length;
		float paddingTop = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;
		for (int i = 0; i < sections.length; i++) {
			float paddingLeft = (indexBarWidth - textPaint.measureText(sections[i])) / 2;
			canvas.drawText(sections[i], paddingLeft + indexBarRect.left,
					indexBarRect.top + padding + i * sectionHeight + paddingTop - textPaint.ascent(), textPaint);
		}
	}

	/**
	 * Draws the indexing bar
	 */
	public void drawIndex(Canvas canvas) {
		if (state != STATE_HIDDEN) {
			// Draw background
			if (backgroundVisible) {
				backgroundPaint.setColor(backgroundColor);
				// The background peaks at alpha 64 of 255, so it stays translucent even when fully
				// shown.
				backgroundPaint.setAlpha((int) (64 * alpha));
				canvas.drawRoundRect(indexBarRect, 5 * density, 5 * density, backgroundPaint);
			}

			if (sections != null && sections.length > 0) {
				if (selectedIndex >= 0) {
					// Draw the currently selected letter
					Paint curPaint = new Paint();
					curPaint.setColor(Color.BLACK);
					curPaint.setAlpha(96);
					curPaint.setAntiAlias(true);
					curPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
					Paint textPaint = new Paint();
					textPaint.setColor(Color.WHITE);
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(50 * scaledDensity);
					// The bubble is a square, centred in the view, with side equal to the text
					// height plus twice bubblePadding.
					float widthCenter = viewWidth / 2f;
					float heightCenter = viewHeight / 2f;
					float textWidth = textPaint.measureText(sections[selectedIndex]);
					float textHeight = textPaint.descent() - textPaint.ascent();
					float bubbleHeight = textHeight + 2 * bubblePadding;
					RectF rect = new RectF(widthCenter - bubbleHeight / 2, heightCenter - bubbleHeight / 2, widthCenter
							- bubbleHeight / 2 + bubbleHeight, heightCenter - bubbleHeight / 2 + bubbleHeight);
					canvas.drawRoundRect(rect, 5 * density, 5 * density, curPaint);
					float leftW = rect.left + (bubbleHeight - textWidth) / 2;
					float topH = rect.top + bubblePadding - textPaint.ascent();
					canvas.drawText(sections[selectedIndex],// 绘制的字符串
							leftW - 1, topH + 1, textPaint);
				}

				// Draw the letter in the indexer
				drawSections(canvas);
			}
		}
	}

	/**
	 * Handles touch events for the index bar
	 * 
	 * @param event
	 *            The touch event
	 * @return TRUE if the event was processed
	 */
	public boolean handleTouch(MotionEvent event) {
		Logger.debug("getAction=" + event.getAction());
		// This compares the raw action, so secondary-pointer events carrying a pointer index fall
		// through and return false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// A drag starts only on a visible bar. Setting SHOWN cancels any pending fade, and
			// returning true claims the gesture so MOVE and UP arrive.
			if (state != STATE_HIDDEN && indexer != null && containsPoint(event.getX(), event.getY())) {
				setState(STATE_SHOWN);
				touching = true;
				selectedIndex = sectionForY(event.getY());
				listView.setSelection(indexer.getPositionForSection(selectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				// Moves outside the bar keep the last selection but are still consumed while
				// dragging.
				if (containsPoint(event.getX(), event.getY())) {
					selectedIndex = sectionForY(event.getY());
					listView.setSelection(indexer.getPositionForSection(selectedIndex));
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touching) {
				// Releasing hides the letter bubble
				touching = false;
				selectedIndex = -1;
			}
			// With autoHide, releasing starts the 3 s hide delay. UP always returns false, even
			// when it ends a drag.
			if (autoHide && state == STATE_SHOWN) {
				setState(STATE_HIDING);
			}
			break;
		}
		return false;
	}

	public void onSizeChanged(int w, int h) {
		viewWidth = w;
		viewHeight = h;
		// Cache the position of the indexbar
		indexBarRect = new RectF(w - padding - indexBarWidth, padding, w - padding, h - padding);
	}

	// //////// Methods that alter the internal state of the components

	/**
	 * Shows the indexer
	 */
	public void show() {
		// Calling show during HIDING re-enters HIDING, which resets alpha to 1 and restarts the 3
		// s delay. SHOWING and SHOWN are left as they are.
		if (state == STATE_HIDDEN)
			setState(STATE_SHOWING);
		else if (state == STATE_HIDING)
			setState(STATE_HIDING);
	}

	/**
	 * Hides the indexer
	 */
	public void hide() {
		if (state == STATE_SHOWN)
			setState(STATE_HIDING);
	}

	/**
	 * Sets the adapter to get the sections from
	 * 
	 * @param adapter
	 *            The adapter
	 */
	public void setAdapter(Adapter adapter) {
		if (adapter instanceof SectionIndexer) {
			this.indexer = (SectionIndexer) adapter;
			this.sections = (String[]) this.indexer.getSections();
		} else if (adapter instanceof WordsListAdapter) {
			WordsListAdapter wordsListAdapter = (WordsListAdapter) adapter;
			this.indexer = wordsListAdapter.getSectionIndexer();
			this.sections = (String[]) this.indexer.getSections();
		}
	}

	/**
	 * Updates the internal state of the indexer
	 * 
	 * @param state
	 *            The state to transition to
	 */
	private void setState(int state) {
		if (state < STATE_HIDDEN || state > STATE_HIDING)
			return;
		this.state = state;

		// Setup the state
		switch (this.state) {
		case STATE_HIDDEN:
			// Hide immediately
			handler.removeMessages(0);
			break;
		case STATE_SHOWING:
			// Start to fade in
			alpha = 0;
			// A delay of 0 replaces any pending hide step.
			scheduleFade(0);// 取消掉Hiding
			break;
		case STATE_SHOWN:
			// Make sure the indexer is totally visible
			handler.removeMessages(0);
			break;
		case STATE_HIDING:
			// Start to fade out after three seconds
			alpha = 1;
			// Alpha stays at 1 for 3000 ms before the first fade step runs.
			scheduleFade(3000);
			break;
		}
	}

	/**
	 * Returns whether the point lies within the index bar
	 * 
	 * @param x
	 *            The X position of the touch
	 * @param y
	 *            The Y position of the touch
	 */
	private boolean containsPoint(float x, float y) {
		boolean contains = false;
		Logger.debug("mIndexbarRect=" + indexBarRect + ", x=" + x + ",y=" + y);
		if (indexBarRect != null) {
			// Only the left edge limits x, so anything right of it counts. The y range is
			// inclusive from top to bottom.
			if (x >= indexBarRect.left && y >= indexBarRect.top && y <= indexBarRect.top + indexBarRect.height()) {
				contains = true;
			}
			Logger.debug("contains=" + contains);
		}
		return contains;
	}

	/**
	 * Returns the section for the y position
	 * 
	 * @param y
	 *            The Y position of the touch
	 * @return The index of the section to use
	 */
	private int sectionForY(float y) {
		if (sections == null || sections.length == 0)
			return 0;
		// Touches in the top or bottom padding clamp to the first or last section. For example,
		// 100 px into 370 px of content with 26 sections gives 100 / 14.23 → index 7.
		if (y < indexBarRect.top + padding)
			return 0;
		if (y >= indexBarRect.top + indexBarRect.height() - padding)
			return sections.length - 1;
		return (int) ((y - indexBarRect.top - padding) / ((indexBarRect.height() - 2 * padding) / sections.length));
	}

	/**
	 * Schedules an update to the index bar
	 * 
	 * @param delay
	 *            The delay, in milliseconds, before firing
	 */
	private void scheduleFade(long delay) {
		handler.removeMessages(0);
		// Handler times are measured on the uptimeMillis clock.
		handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	/**
	 * Makes the index bar background visible
	 */
	public void showBackground() {
		this.backgroundVisible = true;
	}

	/**
	 * Resets the section text color to white
	 */
	public void resetTextColor() {
		this.textColor = Color.WHITE;
	}
}
