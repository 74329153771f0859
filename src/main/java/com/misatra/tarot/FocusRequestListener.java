/*
 * When the watched view gains focus, sends the focus on to the activity's question field if that
 * field exists.
 */
package com.misatra.tarot;

import android.view.View;

class FocusRequestListener implements View.OnFocusChangeListener {
	final NewReadingAct activity;

	FocusRequestListener(NewReadingAct act) {
		activity = act;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && activity.questionField != null)
			activity.questionField.requestFocus();		
	}

}
