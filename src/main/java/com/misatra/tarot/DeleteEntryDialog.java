/*
 * Asks the user to confirm deleting the journal entry shown by the hosting JournalDetailAct. On
 * Delete it removes that entry through JournalManager and closes the activity. Either button
 * dismisses the dialog.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DeleteEntryDialog extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			Activity activity = getActivity();
			// The cast assumes the dialog is only ever shown from a JournalDetailAct.
			JournalDetailAct journal = (JournalDetailAct)activity;
			JournalManager mgr = JournalManager.getInstance();
			// The entry to delete is found from the activity's rows, not passed into the dialog.
			mgr.deleteEntry(journal.findFirstDate(journal.rows));
			// The activity is finished so the user never stays on the detail view of an entry that
			// no longer exists.
			activity.finish();
		}
		dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("Delete Entry?");
		builder.setMessage("Are you sure you want to delete this journal entry?");
		builder.setPositiveButton("Delete", this);
		builder.setNegativeButton("Cancel", this);
		
		return builder.create();
	}

	
}
