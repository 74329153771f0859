/*
 * When the detail container first gets its size, records the size and starts the background row
 * layout at offset 0.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final JournalDetailAct activity;

	LayoutReadyListener(JournalDetailAct act) {
		activity = act;
	}
	
	@Override
	public void onGlobalLayout() {
		// Removing the listener first makes the layout task start only once.
		activity.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.contentWidth = activity.container.getWidth();
		activity.scrollMin = activity.container.getHeight();
		// lastIndex is twice the viewport height, for example 1600 for an 800-pixel container.
		// ViewportTask doubles it again to size its preload margin.
		activity.lastIndex = activity.scrollMin * 2;
		activity.loadTask = new ViewportTask(activity);
		activity.loadTask.execute(0);
	}
	
}
