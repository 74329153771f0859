/*
 * Feeds every touch on the view to one GestureDetector, which is made on the first touch. The
 * detector's scroll, fling and single-tap callbacks are then passed on to the listener for row 0.
 */
package com.misatra.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a list of rows into the listener's calls: a drag into onScroll with the
 * distance the finger moved down, a fling into onFling with the distance a quarter second at its
 * speed covers, a tap into openRow of the row code getItemSpan gives for the touched y.
 */
public class RowTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {
	final RowListener listener;
	private GestureDetector detector;

	public RowTouchListener(RowListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector is made here because the constructor has no Context; later touches, even on
		// another view, reuse it.
		if (detector == null)
			detector = new GestureDetector(v.getContext(), this);
		detector.onTouchEvent(event);
		// Claiming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		listener.openRow(listener.getItemSpan(0, (int) e.getY()));
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the last y minus the new y, so negating it gives the downward move: a
		// finger going from y 300 to 320 gives 20.
		listener.onScroll(0, e2.getX(), -distanceY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// velocityY is in pixels per second, so a quarter of it is the distance covered in 0.25 s:
		// 2000 gives 500. The speed drops the sign.
		listener.onFling(0, e2.getX(), velocityY / 4, Math.abs(velocityY));
		return true;
	}
}
