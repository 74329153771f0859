/*
 * Forwards a list click to the activity: the clicked row's map is looked up in its items by the
 * row id and passed to handleItemClick.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class ExploreItemClickListener implements AdapterView.OnItemClickListener {
	final ExploreAct activity;
	
	ExploreItemClickListener(ExploreAct activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		activity.handleItemClick((HashMap<String, String>)activity.items.get((int)id));
	}
}
