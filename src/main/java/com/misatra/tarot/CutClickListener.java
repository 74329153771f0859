/*
 * Forwards a tap on the cut control to ShuffleAct.startCut, but only when the activity's stage is
 * 0.
 */
package com.misatra.tarot;

import android.view.View;

class CutClickListener implements View.OnClickListener {
	final ShuffleAct activity;

	CutClickListener(ShuffleAct act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		// Ignored while an animation runs
		if (activity.stage == 0)
			activity.startCut();
	}
}
