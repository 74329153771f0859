package com.misatra.tarot;

import android.view.View;

import java.util.Date;

/**
 * Opens the detail dialog for the entry whose original date was captured when its row was bound.
 */
class DeleteClickListener implements View.OnClickListener {
	final JournalAdapter adapter;
	private final Date date;

	DeleteClickListener(JournalAdapter adpt, Date d) {
		adapter = adpt;
		date = d;
	}
	
	@Override
	public void onClick(View v) {
		JournalDetailDialog del = new JournalDetailDialog();
		del.date = date;
		del.show(adapter.activity.getFragmentManager(), "TAG");
	}
	
}
