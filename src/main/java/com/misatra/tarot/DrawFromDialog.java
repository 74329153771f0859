/*
 * Shows the "draw from" choices as a single-choice list with the current preference checked. Taps
 * on the list go to DrawFromClickListener, while the Cancel button goes to this dialog's own
 * onClick.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DrawFromDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * The Cancel button is routed here. The method itself does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog can be cancelled with back or an outside tap, which leaves the saved
		// preference unchanged.
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("Draw From");
		builder.setNegativeButton("Cancel", this);
		// Prefs.drawFrom selects the checked row, so it has to be a valid index into the same
		// array.
		builder.setSingleChoiceItems(getResources().getStringArray(PreferenceArrayIds.draw_from_preference), Prefs.drawFrom, 
				new DrawFromClickListener(this));
		
		return builder.create();
	}
	
}
