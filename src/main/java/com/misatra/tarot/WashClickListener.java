/*
 * Starts the wash animation on ShuffleAct when tapped, but only while the activity's stage is 0.
 */
package com.misatra.tarot;

import android.view.View;

class WashClickListener implements View.OnClickListener {
	final ShuffleAct activity;

	WashClickListener(ShuffleAct act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Ignored while an animation runs
		if (activity.stage == 0)
			activity.startWash();
	}
}
