/*
 * Opens the detail screen for a tapped journal row, using the row id as an index into the
 * activity's entries list.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

class JournalItemClickListener implements AdapterView.OnItemClickListener {
  
  final JournalAct activity;
  
  JournalItemClickListener(JournalAct act) { activity = act; }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    activity.openJournalDetail((JournalEntry) activity.entries.get((int) id));
  }
  
}
