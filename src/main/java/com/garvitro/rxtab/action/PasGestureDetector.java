/*
 * Turns flings into horizontal swipe callbacks. A fling is ignored if its vertical drift exceeds
 * 250 px; otherwise it needs more than 25 px of horizontal travel and an absolute x-velocity over
 * 200. For example, x going from 300 to 200 with velocityX -800 calls left(100, -800) and returns
 * true, marking the fling consumed.
 */
package com.garvitro.rxtab.action;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PasGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 25;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private final Context context;
	private final FlingListener listener;

	public interface FlingListener {
		void left(float distance, float velocity);

		void right(float distance, float velocity);
	}

	public PasGestureDetector(Context context, FlingListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean trigger = false;
		if (e1 == null || e2 == null || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
		} else {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				listener.left(e1.getX() - e2.getX(), velocityX);
				trigger = true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				listener.right(e2.getX() - e1.getX(), velocityX);
				trigger = true;
			}
		}
		return trigger;
	}
}
