/*
 * Passes a tapped reading row's item map to the activity.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ReadingItemClickListener implements AdapterView.OnItemClickListener {
	final NewReadingAct activity;

	ReadingItemClickListener(NewReadingAct act) {
		activity = act;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not its position, is used as the index into items, so the adapter's ids must
		// be indices into that list.
		HashMap item = (HashMap)activity.items.get((int)id);
		activity.onItemActivated(item);
	}
}
