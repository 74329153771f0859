/*
 * Forwards a tap on the draw control to ShuffleAct.draw, but only when the activity's stage is 0.
 */
package com.misatra.tarot;

import android.view.View;

class DrawClickListener implements View.OnClickListener {
	final ShuffleAct activity;

	DrawClickListener(ShuffleAct act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Ignored while an animation runs
		if (activity.stage == 0)
			activity.draw();
	}
}
