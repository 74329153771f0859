/*
 * On every global layout pass, copies the frame's laid-out width into the activity's touchWidth
 * field. Before the first pass getWidth() is 0, so the field only holds a real width once layout
 * has run.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

// Keeps the shuffle's touch width, split into three piles by a cut, at the frame's width
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ShuffleAct activity;
	final FrameLayout frame;

	LayoutListener(ShuffleAct act, LinearLayout container, FrameLayout frame) {
		activity = act;
		this.frame = frame;
	}

	@Override
	public void onGlobalLayout() {
		activity.touchWidth = frame.getWidth();
	}
}
