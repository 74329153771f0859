/*
 * Feeds the journal list from the activity's entries. It shows either every entry or only the
 * indices that JournalFilter last published. Each row shows the entry's description, its date and
 * time, and a close icon that opens a detail dialog for the entry's original date. Item ids are
 * always indices into entries, so an id stays valid whether or not a filter is active.
 */
package com.misatra.tarot;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Date;

public class JournalAdapter extends BaseAdapter implements Filterable {
	final JournalAct activity;
	private LayoutInflater inflater;
	/**
	 * This flag and filteredIndices are set together by JournalFilter.publishResults.
	 * filteredIndices is read only while filtering is true.
	 */
	boolean filtering = false;
	/**
	 * Holds Integer indices into activity.entries, in entry order.
	 */
	ArrayList filteredIndices;
	
	public JournalAdapter(JournalAct act) {
		activity = act;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return filtering ? filteredIndices.size() : activity.entries.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Under a filter, position 0 maps to the first matching entry's index. For example, with
		// filteredIndices [3, 7], position 1 gets id 7.
		return filtering ? (Integer)filteredIndices.get(position) : position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A recycled row is reused as it is. Every field it shows is reset below, so no stale data
	    // carries over.
	    View row = convertView;
		if(row == null)
			row = inflater.inflate(LayoutIds.explore_item, parent, false);		
		
		JournalEntry item = (JournalEntry)activity.entries.get(filtering ? (Integer)filteredIndices.get(position) : position);
		// Fills in the summary fields that are read below before they are used.
		item.populateSummary();
		
		String description = (String)item.get("description");
		TextView title = (TextView)row.findViewById(ViewIds.explore_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		Date thisDate = (Date)item.get("thisDate");
		Date originalDate = (Date)item.get("originalDate");
		long thisTime = thisDate.getTime();
		long originalTime = originalDate.getTime();
		// A "+" marks an entry whose current date differs from its original date. For example,
		// "Morning spread" becomes "+Morning spread".
		if(originalTime != thisTime)
			description = "+" + description;
		title.setText(description);
		
		TextView tagLine = (TextView)row.findViewById(ViewIds.explore_tag_line);
		// Date and time are formatted separately and joined with ", " to build the tag line.
		String dateStr = DateUtils.formatDateTime(activity, thisTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		String timeStr = DateUtils.formatDateTime(activity, thisTime, DateUtils.FORMAT_SHOW_TIME);
		tagLine.setText(dateStr + ", " + timeStr);
		
		ImageView accessory = (ImageView)row.findViewById(ViewIds.explore_accesory);
		int padPx = DisplayUtil.dp(5);
		// The right padding is twice the other sides, for example 10dp against 5dp.
		accessory.setPadding(padPx, padPx, padPx * 2, padPx);
		accessory.setImageResource(DrawableIds.icon_close);
		// The original date, not the shown date, identifies the entry for the dialog.
		accessory.setOnClickListener(new DeleteClickListener(this, (Date)item.get("originalDate")));
		
		return row;
	}

	@Override
	public Filter getFilter() {
		return new JournalFilter(this);
	}

}
