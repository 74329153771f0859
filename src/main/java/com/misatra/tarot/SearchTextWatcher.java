/*
 * Sends the whole search text to the journal adapter's filter after each edit; the other two
 * TextWatcher callbacks do nothing.
 */
package com.misatra.tarot;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filter;

/**
 * Filters the journal list by the search box text; an empty text shows every entry. One filter
 * serves every change, so results arrive in the order typed.
 */
class SearchTextWatcher implements TextWatcher {
	final JournalAct activity;
	private Filter filter;

	SearchTextWatcher(JournalAct act) {
		activity = act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Fetched on the first edit and then kept, so every later edit goes to the same Filter
		// instance.
		if (filter == null)
			filter = activity.adapter.getFilter();
		filter.filter(s.toString());
	}
}
