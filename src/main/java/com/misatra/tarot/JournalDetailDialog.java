/*
 * Asks the user to confirm deleting a journal entry chosen by its date. On Delete it removes the
 * entry through JournalManager and refreshes the hosting activity's list. The date is kept across
 * recreation through the saved instance state.
 */
package com.misatra.tarot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Date;

@SuppressWarnings("deprecation")
public class JournalDetailDialog extends DialogFragment implements DialogInterface.OnClickListener {
  
  /**
   * Must be set by the caller before the dialog is shown; it is the entry's original date, the key
   * JournalManager deletes by.
   */
  public Date date;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setStyle(DialogFragment.STYLE_NORMAL, 0);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the date lets a dialog recreated after a configuration change still know which entry
    // to delete.
    outState.putSerializable("date", date);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      Date savedDate = (Date) savedInstanceState.getSerializable("date");
      // A missing saved date leaves the field as it is.
      if (savedDate != null)
        date = savedDate;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Delete Entry?");
    builder.setMessage("Are you sure you want to delete this journal entry?");
    builder.setPositiveButton("Delete", this);
    builder.setNegativeButton("Cancel", this);
    return builder.create();
  }
  
  @Override
  public void onClick(DialogInterface dialog, int response) {
    if (response == DialogInterface.BUTTON_POSITIVE) {
      // Removes the entry from the index and appends a deletion record. The list is then
      // filtered again so the row disappears.
      JournalManager.getInstance().deleteEntry(date);
      ((JournalAct) getActivity()).refreshList();
    }
    // Either button closes the dialog.
    dismiss();
  }
  
}
