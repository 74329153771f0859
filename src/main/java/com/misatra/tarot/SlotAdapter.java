/*
 * Supplies one list row per entry of PickBySlotAct.slotIndices, reading the spread and deck from
 * the activity's reading each time a row is drawn, so a redrawn row shows the slot's latest card.
 */
package com.misatra.tarot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

// One row per open slot of PickBySlotAct: the slot's name and the card chosen for it
class SlotAdapter extends BaseAdapter {
	final PickBySlotAct activity;

	SlotAdapter(PickBySlotAct act) {
		activity = act;
	}

	@Override
	public int getCount() {
		// Positions index slotIndices; they are not slot numbers.
		return activity.slotIndices.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.slotIndices[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; all three fields are set again below, so nothing from
		// its old slot remains.
		View row = convertView != null ? convertView : View.inflate(activity, LayoutIds.explore_item, null);
		Spread spread = activity.reading.getSpread();
		Deck deck = activity.reading.getDeck();
		int slot = activity.slotIndices[position];
		// A negative card id means no card has been chosen yet; the tag line then shows a prompt
		// instead of a card title.
		int card = spread.getCardId(slot);
		((ImageView)row.findViewById(ViewIds.explore_icon)).setImageBitmap(deck.renderCard(card, DisplayUtil.dp(60)));
		((TextView)row.findViewById(ViewIds.explore_title)).setText(spread.getCardName(slot));
		((TextView)row.findViewById(ViewIds.explore_tag_line)).setText(card < 0 ? "Tap to choose a card"
				: deck.getCardTitle(card) + (spread.isReversed(slot) ? " (Reversed)" : ""));
		return row;
	}
}
