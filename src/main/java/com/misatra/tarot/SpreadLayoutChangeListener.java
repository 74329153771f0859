/*
 * Keeps SpreadDetailAct.contentHeight equal to the page view's total height.
 */
package com.misatra.tarot;

import android.view.View;

/**
 * Measures the page again whenever the page view is laid out, so scrolling clamps against the
 * height of the text at its current width.
 */
class SpreadLayoutChangeListener implements View.OnLayoutChangeListener {
	final SpreadDetailAct activity;

	SpreadLayoutChangeListener(SpreadDetailAct act) {
		activity = act;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// The old and new bounds are not compared, so every layout pass recomputes the height,
		// even one where nothing moved.
		activity.contentHeight = activity.pageView.getTotalHeight();
	}
}
