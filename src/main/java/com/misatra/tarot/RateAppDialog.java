/*
 * Asks the user to rate the app on Google Play. Rate/Review opens the store page for this package,
 * with a toast if nothing can open it. Not Now simply closes the dialog.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class RateAppDialog extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			// The market: link is built from the running package name, so it opens the store page
			// for whatever package this build is installed as.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "Unable to open the store!", Toast.LENGTH_LONG).show();
			}
		}
		// Dismissing is needed after either choice because the dialog cannot be cancelled any
		// other way.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Back and outside taps are disabled, so the dialog closes only through one of its two
		// buttons.
		setCancelable(false);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// The title and the message both take the deck name and version from FeedbackAct.
		builder.setTitle("How many \u2606s do you give " + FeedbackAct.getDeckName());
		builder.setMessage("Now that you have had a chance to become familiar with " + FeedbackAct.getDeckName() + " version " + FeedbackAct.getAppVersion(getActivity()) + ", please take a moment to rate or review it at Google Play.");
		builder.setPositiveButton("Rate/Review", this);
		builder.setNegativeButton("Not Now", this);
		
		return builder.create();
	}
	
}
