/*
 * Backs ExploreAct's list. rows holds indices into activity.items, taken from selectableIndices
 * and then from mainIndices when that is set, and filter rebuilds rows for a search string.
 * Headers pass the text match and are then dropped when no matching item follows them. Headers are
 * drawn bold on a tinted background and cannot be tapped. Card items get a thumbnail of the card,
 * turned upside down while activity.showReversed is on.
 */
package com.misatra.tarot;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The rows of ExploreAct: its selectable items, then in the gateway its main list. Row ids are
 * indices into activity.items.
 */
class ItemAdapter extends BaseAdapter {
	final ExploreAct activity;
	private ArrayList<Integer> rows;

	ItemAdapter(ExploreAct act) {
		activity = act;
		// Starts with an empty search so that every item shows; activity.selectableIndices must
		// already be set.
		filter("");
	}

	/**
	 * Keeps the rows whose title, tag line or keywords hold the search, ignoring case, and the
	 * headers that still have a row under them.
	 */
	void filter(String search) {
		// Locale.US makes the lower-casing the same on every device; in a locale such as Turkish,
		// "I" would lower differently.
		String lowered = search.toLowerCase(Locale.US);
		ArrayList<Integer> all = new ArrayList<Integer>(activity.selectableIndices);
		if (activity.mainIndices != null)
			all.addAll(activity.mainIndices);
		rows = new ArrayList<Integer>();
		for (Integer index : all) {
			HashMap item = (HashMap)activity.items.get(index);
			// An empty search keeps everything; otherwise headers always pass here and are pruned
			// below.
			if (lowered.length() == 0 || item.get("kind").equals("header") || holds(item, "title", lowered)
					|| holds(item, "tagLine", lowered) || holds(item, "keywords", lowered))
				rows.add(index);
		}
		if (lowered.length() > 0)
			for (int i = rows.size() - 1; i >= 0; i--)
				if (isHeader(i) && (i + 1 == rows.size() || isHeader(i + 1)))
					rows.remove(i);
		notifyDataSetChanged();
	}

	private static boolean holds(HashMap item, String key, String lowered) {
		String text = (String)item.get(key);
		// A missing key counts as no match.
		return text != null && text.toLowerCase(Locale.US).contains(lowered);
	}

	private boolean isHeader(int position) {
		return ((HashMap)getItem(position)).get("kind").equals("header");
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.items.get(rows.get(position));
	}

	@Override
	public long getItemId(int position) {
		return rows.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// false makes the ListView ask isEnabled for each row, which is what disables the headers.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(LayoutIds.explore_item, parent, false);
		view.setPadding(DisplayUtil.dp(10), 0, DisplayUtil.dp(10), 0);
		HashMap item = (HashMap)getItem(position);
		String kind = (String)item.get("kind");
		ImageView icon = (ImageView)view.findViewById(ViewIds.explore_icon);
		TextView title = (TextView)view.findViewById(ViewIds.explore_title);
		TextView tagLine = (TextView)view.findViewById(ViewIds.explore_tag_line);
		ImageView accessory = (ImageView)view.findViewById(ViewIds.explore_accesory);

		title.setText((String)item.get("title"));
		// Card rows show their keywords under the title and other kinds show their tag line; the
		// line is hidden when it is empty.
		String tag = (String)item.get(kind.equals("CARD") ? "keywords" : "tagLine");
		tagLine.setText(tag);
		tagLine.setVisibility(tag == null || tag.length() == 0 ? View.GONE : View.VISIBLE);

		boolean header = kind.equals("header");
		title.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		// 0 is transparent, which clears a header colour left on a recycled row.
		view.setBackgroundColor(header ? 0xffd8d0c0 : 0);

		// Hidden first so that a recycled row that showed a card loses its icon; only card rows
		// show it again.
		icon.setVisibility(View.GONE);
		// Card items carry cardID as a string, and a negative one leaves the icon hidden.
		int card = kind.equals("CARD") ? Integer.parseInt((String)item.get("cardID")) : -1;
		if (card >= 0) {
			icon.setVisibility(View.VISIBLE);
			icon.setAdjustViewBounds(true);
			icon.setMaxHeight(DisplayUtil.dp(64));
			icon.setMaxWidth(DisplayUtil.dp(64));
			icon.setImageBitmap(Deck.getInstance().renderCard(card, DisplayUtil.dp(64)));
			// The rotation is set on every bind, so recycled icons follow the current reversed
			// setting.
			icon.setRotation(activity.showReversed ? 180 : 0);
		}

		// The reversed toggle shows its check while cards are to be taken reversed.
		if (item.get("reverseCHECK") != null && activity.showReversed)
			accessory.setImageResource(DrawableIds.check);
		else
			accessory.setImageDrawable(null);
		return view;
	}
}
