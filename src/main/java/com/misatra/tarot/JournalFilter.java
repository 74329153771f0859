/*
 * Narrows the journal list to the entries that match typed text, and hands their indices to
 * JournalAdapter. An entry matches when its description, its keywords or any of its cards' titles
 * contains the text, ignoring case. Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread, which is where the adapter's fields are changed.
 */
package com.misatra.tarot;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class JournalFilter extends Filter {

	final JournalAdapter adapter;
	
	public JournalFilter(JournalAdapter adpt) {
		adapter = adpt;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// An empty constraint leaves values null, which publishResults turns into "show
		// everything".
		if(constraint.length() > 0) {
			ArrayList filterItems = new ArrayList();
			// Both sides are lowercased with Locale.US, so "MOON" matches a description such as
			// "Full moon".
			String filterStr = constraint.toString().toLowerCase(Locale.US);
			for (int i = 0; i < adapter.activity.entries.size(); i++) {
				HashMap entry = (HashMap)adapter.activity.entries.get(i);

				String description = (String)entry.get("description");
				String keyWords = (String)entry.get("keyWords");
				
				if(description.toLowerCase(Locale.US).contains(filterStr) ||
						(keyWords != null && keyWords.toLowerCase(Locale.US).contains(filterStr))) {
					filterItems.add(i);
				}
				else {
					ArrayList cards = (ArrayList)entry.get("cardList");
					if(cards != null) {
						Deck deck = Deck.getInstance();
						for (int j = 0; j < cards.size(); j++) {
							int aCard = (Integer)cards.get(j);
							String title = deck.getCardTitle(aCard);
							if(title.toLowerCase(Locale.US).contains(filterStr)) {
								filterItems.add(i);
								break;
							}
						}
					}
				}
				
			}
			
			results.values = filterItems;
			results.count = filterItems.size();
		}
		else
			results.values = null;
		
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Setting filtering from a null check keeps the flag and the index list consistent.
		adapter.filtering = results.values != null;
		adapter.filteredIndices = (ArrayList)results.values;
		adapter.notifyDataSetChanged();
	}

}
