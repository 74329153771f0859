/*
 * Feeds the card browser's grid from PickACardAct. filtered is the list of card ids on show; each
 * id is both the row id and the key into the activity's itemsById map, which gives the card's
 * title. getFilter hands out a new EntryFilter on this adapter each time. filtered is assigned
 * outside the constructor, and it must be set before the grid asks for a count.
 */
package com.misatra.tarot;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The card browser's cells: each card of filtered with its image and title. Ids are card ids.
 */
class EntryAdapter extends BaseAdapter implements Filterable {
	final PickACardAct source;
	ArrayList<Integer> filtered;

	EntryAdapter(PickACardAct act) {
		source = act;
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return source.itemsById.get(filtered.get(position));
	}

	@Override
	public long getItemId(int position) {
		return filtered.get(position);
	}

	@Override
	public Filter getFilter() {
		return new EntryFilter(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = (LinearLayout)convertView;
		// A recycled cell already has its image and title, so only their contents are set. Child 0
		// must stay the image and child 1 the title.
		if (cell == null) {
			cell = new LinearLayout(source);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView image = new ImageView(source);
			image.setAdjustViewBounds(true);
			image.setMaxHeight(DisplayUtil.dp(120));
			cell.addView(image);
			TextView title = new TextView(source);
			title.setGravity(Gravity.CENTER);
			cell.addView(title);
		}
		int card = filtered.get(position);
		((ImageView)cell.getChildAt(0)).setImageBitmap(Deck.getInstance().renderCard(card, DisplayUtil.dp(120)));
		((TextView)cell.getChildAt(1)).setText((String)((HashMap)getItem(position)).get("title"));
		return cell;
	}
}
