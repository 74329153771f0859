/*
 * Passes the whole search text to ExploreAct's adapter after every edit; the other two TextWatcher
 * callbacks do nothing.
 */
package com.misatra.tarot;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the Explore rows to the search text.
 */
class SearchWatcher implements TextWatcher {
	final ExploreAct activity;

	SearchWatcher(ExploreAct act) {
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
		// The full current text is passed each time, not only the changed part.
		activity.adapter.filter(s.toString());
	}
}
