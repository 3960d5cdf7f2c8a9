/*
 * Draws the listener's section labels down a strip at the right edge and turns touches on that
 * strip into section picks. Drawing and touch handling both ask getSections(), so the bar only
 * exists while fast scrolling is on, a listener is set and it returns at least one label. A touch
 * that goes down on the bar is claimed in onInterceptTouchEvent, and the indexing flag then routes
 * every later event of that gesture to the section mapping until it lifts or is cancelled.
 * setFastScrollEnabled clears that flag.
 */
package com.garvitro.android.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with an index bar along its right edge. The bar shows the listener's sections while
 * fast scrolling is enabled; touching or dragging over it reports the section under the finger.
 */
public class IndexableListView extends ListView {
	private IndexSearchListView.OnIndexListListner listner;
	private boolean indexEnabled;
	private boolean indexing;
	private final float barWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The bar width is 24dp in pixels, so a density of 2 gives a 48px strip.
		barWidth = 24 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnIndexChangeListner(IndexSearchListView.OnIndexListListner listner) {
		this.listner = listner;
		invalidate();
	}

	/**
	 * Shows or hides the index bar in place of the platform fast scroller.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexEnabled = enabled;
		indexing = false;
		invalidate();
	}

	private String[] getSections() {
		// Null stands for every case with no bar (disabled, no listener, null or empty sections),
		// so callers check just one value.
		String[] sections = indexEnabled && listner != null ? listner.getSections() : null;
		return sections != null && sections.length > 0 ? sections : null;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		String[] sections = getSections();
		if (sections != null) {
			float step = (float) getHeight() / sections.length;
			float x = getWidth() - barWidth / 2;
			// Ascent is negative, so this puts each label's baseline midway down its slot,
			// centring the text.
			float offset = (step - paint.ascent() - paint.descent()) / 2;
			for (int i = 0; i < sections.length; i++) {
				canvas.drawText(sections[i], x, step * i + offset, paint);
			}
		}
	}

	private boolean isOnBar(MotionEvent ev) {
		return getSections() != null && ev.getX() >= getWidth() - barWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the down over the bar keeps list rows from taking the gesture, so the rest of
		// it arrives at onTouchEvent.
		return (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnBar(ev)) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Whether a gesture is indexing is decided only at its down, so a scroll that began
			// over the list keeps scrolling even if the finger reaches the bar.
			indexing = isOnBar(ev);
		}
		if (!indexing) {
			return super.onTouchEvent(ev);
		}
		String[] sections = getSections();
		if (sections != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			// The slot is the finger's height as a share of the view: height 500, 5 sections, y
			// 260 gives 2.6, truncated to 2; the clamp below keeps a drag above or below the view
			// at 0 or 4.
			int section = (int) (ev.getY() * sections.length / getHeight());
			listner.onIndexSelect(Math.max(0, Math.min(sections.length - 1, section)));
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			indexing = false;
		}
		return true;
	}
}
