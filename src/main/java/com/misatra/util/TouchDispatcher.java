/*
 * Keeps one gesture's state in fields that ACTION_DOWN resets: the start and last points, the drag
 * direction, the most fingers seen and whether a long press was taken. A Runnable is posted on the
 * view with the long-press timeout; a drag or a lift removes it.
 */
package com.misatra.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a view into the listener's zones, taps, long presses, drags and swipes.
 * The zone is taken where the first finger goes down. A drag starts once the finger has moved
 * past the touch slop; its direction is 1 for vertical, 2 for sideways, 3 for both, and its
 * amounts are the moves since the last event. On lifting, a move of 40 dp or more that is at
 * least twice as long as it is wide is a swipe: 0 up, 1 left, 2 down, 3 right. A lift without a
 * drag or a handled long press is a tap.
 */
public class TouchDispatcher implements View.OnTouchListener {
	final TouchZoneListener listener;
	private int zone;
	private float downX, downY, lastX, lastY;
	private int direction;
	private int pointers;
	private boolean longPressed;

	private final Runnable longPress = new Runnable() {
		public void run() {
			// Checking direction again keeps a long press from firing once a drag has begun. The
			// listener's answer decides whether the lift still counts as a tap.
			if (direction == 0)
				longPressed = listener.onZoneLongPress(zone);
		}
	};

	public TouchDispatcher(TouchZoneListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			direction = 0;
			pointers = 1;
			longPressed = false;
			zone = listener.getZone((int)x, (int)y);
			listener.onZoneDown(zone);
			listener.onZonePressure(zone, event.getPressure());
			v.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Keeps the largest pointer count of the gesture for onSwipe; it is not lowered when a
			// finger lifts.
			pointers = Math.max(pointers, event.getPointerCount());
			return true;

		case MotionEvent.ACTION_MOVE:
			listener.onZonePressure(zone, event.getPressure());
			if (direction == 0) {
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				// Each axis is tested against the slop on its own: with a slop of 16, a move of 20
				// down and 5 across gives 1, and 20 and 20 give 3.
				direction = (Math.abs(y - downY) > slop ? 1 : 0) | (Math.abs(x - downX) > slop ? 2 : 0);
				if (direction != 0)
					v.removeCallbacks(longPress);
			}
			if (direction != 0)
				listener.onDrag(direction, x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.removeCallbacks(longPress);
			listener.onZoneUp(zone);
			// A cancel ends the zone but gives neither a swipe nor a tap.
			if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
				return true;
			float dx = x - downX, dy = y - downY;
			float ax = Math.abs(dx), ay = Math.abs(dy);
			// The move is measured from the down point. At density 2 the lift must be at least 80
			// px away. Then 150 across and 5 down is a right swipe (3), while 100 across and 60
			// down is too diagonal to be a swipe, and since it dragged it is no tap either.
			if (Math.max(ax, ay) >= DisplayUtil.dp(40) && (ax >= 2 * ay || ay >= 2 * ax))
				listener.onSwipe(pointers, ax > ay ? (dx < 0 ? 1 : 3) : (dy < 0 ? 0 : 2));
			else if (direction == 0 && !longPressed)
				listener.onZoneTap(zone);
			return true;
		}
		return false;
	}
}
