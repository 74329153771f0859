/*
 * Starts the riffle shuffle on ShuffleAct when tapped, but only while the activity's stage is 0.
 */
package com.misatra.tarot;

import android.view.View;

class RiffleClickListener implements View.OnClickListener {
	final ShuffleAct activity;

	RiffleClickListener(ShuffleAct act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Ignored while an animation runs
		if (activity.stage == 0)
			activity.startRiffle();
	}
}
