/*
 * Maps the tapped row to its slot through slotIndices and starts ExploreAct for a result with
 * request code 0, carrying the mode, the slot and the reading.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

// Opens the card picker for the tapped slot; PickBySlotAct.onActivityResult takes the card
class SlotClickListener implements AdapterView.OnItemClickListener {
	final PickBySlotAct activity;

	SlotClickListener(PickBySlotAct act) {
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int slot = activity.slotIndices[position];
		Intent intent = new Intent(activity, ExploreAct.class);
		// Significator slots open the picker in their own mode; every other slot uses pick-card.
		intent.putExtra("com.misatra.tarot.mode", activity.reading.getSpread().isSignificator(slot) ? "pick-significator" : "pick-card");
		intent.putExtra("com.misatra.tarot.slot", slot);
		// The reading goes along as a map of its current state.
		intent.putExtra("com.misatra.tarot.reading", activity.reading.toMap());
		activity.startActivityForResult(intent, 0);
	}
}
