/*
 * Saves a tapped "draw from" choice and refreshes the NewReadingAct menu so the new choice shows.
 * The dialog closes on any tap.
 */
package com.misatra.tarot;

import android.content.DialogInterface;

class DrawFromClickListener implements DialogInterface.OnClickListener {
	final DrawFromDialog dialog;

	DrawFromClickListener(DrawFromDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void onClick(DialogInterface diag, int which) {
		// Only indexes inside the choice array are saved, so a non-list callback such as a
		// button's negative code is ignored.
		if(which >= 0 && which < dialog.getResources().getStringArray(PreferenceArrayIds.draw_from_preference).length) {
			Prefs.setDrawFrom(which);
			((NewReadingAct)dialog.getActivity()).menuAdapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
	
}
