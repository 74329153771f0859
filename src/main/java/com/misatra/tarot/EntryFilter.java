/*
 * Narrows the adapter's list of entry ids to those matching a search string, then hands the new id
 * list to the adapter and has it redraw. performFiltering reads the adapter's source to pick the
 * id order and builds the matching list. publishResults swaps that list into the adapter.
 */
package com.misatra.tarot;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class EntryFilter extends Filter {
  
  final EntryAdapter adapter;
  
  public EntryFilter(EntryAdapter adpt) {
    adapter = adpt;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected FilterResults performFiltering(CharSequence search) {
    FilterResults results = new FilterResults();
    // An empty search returns the source's own defaultIds list rather than a copy, whatever the
    // sort mode.
    if (search.length() > 0) {
      ArrayList<Integer> filtered = new ArrayList<Integer>();
      String lowered = search.toString().toLowerCase(Locale.US);
      ArrayList<Integer> sourceIds;
      // Mode 1 walks sortedIds, so matches keep the sorted order; any other mode walks defaultIds.
      if (adapter.source.mode == 1)
        sourceIds = adapter.source.sortedIds;
      else
        sourceIds = adapter.source.defaultIds;
      for (int i = 0; i < sourceIds.size(); i ++) {
        HashMap<String, Object> entry  = (HashMap<String, Object>) adapter.source.itemsById.get(sourceIds.get(i));
        String                   kind    = (String) entry.get("kind");
        String                   title   = (String) entry.get("title");
        String                   keyword = (String) entry.get("keywords");
        // Header rows always pass, so section headers stay in the list. Matching lowercases both
        // sides in Locale.US, so "TOW" matches a title "The Tower". The keywords value may be
        // absent.
        if (kind.equals("header") ||
            title.toLowerCase(Locale.US).contains(lowered)   ||
            (keyword != null && keyword.toLowerCase(Locale.US).contains(lowered)))
          filtered.add(sourceIds.get(i));
      }
      results.values = filtered;
      results.count  = filtered.size();
    }
    else {
      results.values = adapter.source.defaultIds;
      results.count  = adapter.source.defaultIds.size();
    }
    return results;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected void publishResults(CharSequence search, FilterResults results) {
    adapter.filtered = (ArrayList<Integer>) results.values;
    adapter.notifyDataSetChanged();
  }
  
}
