/*
 * Opens a JournalDetailDialog for one journal row when its accessory icon is tapped, passing along
 * the date that identifies the entry.
 */
package com.misatra.tarot;

import android.view.View;

import java.util.Date;

class DeleteClickListener implements View.OnClickListener {
	/**
	 * The adapter is kept so the click can reach its activity's fragment manager.
	 */
	final JournalAdapter adapter;
	private final Date date;

	DeleteClickListener(JournalAdapter adpt, Date entryDate) {
		adapter = adpt;
		date = entryDate;
	}
	
	@Override
	public void onClick(View v) {
		JournalDetailDialog dialog = new JournalDetailDialog();
		dialog.date = date;
		dialog.show(adapter.activity.getFragmentManager(), "TAG");
	}
	
}
