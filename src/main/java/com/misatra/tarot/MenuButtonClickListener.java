/*
 * Handles a main-menu button tap by flashing the button and opening the menu item at its position
 * in the spec.
 */
package com.misatra.tarot;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;

class MenuButtonClickListener implements View.OnClickListener {
	final MenuLayoutListener listener;
	private final int index;
	private final ImageButton button;

	MenuButtonClickListener(MenuLayoutListener layoutListener, ImageButton btn, int idx) {
		listener = layoutListener;
		button = btn;
		index = idx;
	}
	
	@Override
	public void onClick(View v) {
		// CycleInterpolator(1) makes the button dim toward 0.1 alpha and return within 400 ms,
		// rather than staying faded.
		button.animate().alpha(0.1f).setDuration(400).setInterpolator(new CycleInterpolator(1));
		listener.activity.openMenuItem(index);
	}
	
}
