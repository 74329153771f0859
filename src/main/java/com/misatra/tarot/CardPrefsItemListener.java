/*
 * Applies a tap on a CardPrefsAdapter row to Prefs according to activity.prefMode; single choices
 * close the activity, while cloth-card toggles keep it open.
 */
package com.misatra.tarot;

import android.view.View;
import android.widget.AdapterView;

class CardPrefsItemListener implements AdapterView.OnItemClickListener {

    final CardPrefsAct activity;

    CardPrefsItemListener(CardPrefsAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        if (activity.prefMode == 0) { // Card back
            Prefs.setCardBack(pos);
            activity.finish();
        } else if (activity.prefMode == 1) { // Cloth cards enabled
            // XOR flips one bit, e.g. position 3 toggles 8, so a second tap turns the card off
            // again; the list then refreshes its check boxes.
            Prefs.optionalCards ^= 1 << pos;
            Prefs.saveOptionalCards();
            activity.optionAdapter.notifyDataSetChanged();
        } else if (activity.prefMode == 2) { // Man/woman
            Prefs.setManWoman(pos);
            activity.finish();
        } else { // Alternative slot card
            Prefs.setSlot(activity.slot, ((Integer) activity.slotOptions.get(pos)).intValue());
            activity.finish();
        }
    }
}
