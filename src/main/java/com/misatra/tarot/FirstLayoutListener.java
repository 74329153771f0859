/*
 * Plays the new-reading sound once, after the list's first layout pass.
 */
package com.misatra.tarot;

import android.view.ViewTreeObserver;

class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final NewReadingAct activity;

	FirstLayoutListener(NewReadingAct act) {
		activity = act;
	}
	
	@Override
	public void onGlobalLayout() {
		// The listener is removed first so that later layout passes never trigger it again.
		activity.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// audioPlayed keeps the sound to one play for each activity instance.
		if(!activity.audioPlayed) {
			TarotApp.playSound("newReading", 4);
			activity.audioPlayed = true;
		}
	}
	
}
