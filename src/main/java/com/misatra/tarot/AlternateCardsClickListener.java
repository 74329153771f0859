package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

import java.io.Serializable;

/**
 * Invoked when the user touches the alternate cards preference key, bringing up a new Activity to select them.
 */
class AlternateCardsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	AlternateCardsClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
        // With several placed slots, ExploreAct lists them so that one can be chosen first.
        if (Prefs.placedCount > 1) {
        	// Several slots
        	Intent i = new Intent(settingsFragment.getActivity(), ExploreAct.class);
        	i.putExtra("com.misatra.tarot.mode", "alternates");
            settingsFragment.getActivity().startActivity(i);
        } else {
        	// One slot: pass it directly
            Intent i = new Intent(settingsFragment.getActivity(), CardPrefsAct.class);
            i.putExtra("com.misatra.tarot.mode", "alternates");
            // onCreate attaches this listener only when placedCount > 0, so with an unchanged
            // count this branch sees exactly one slot. The cast selects the Serializable overload
            // of putExtra and throws if the element is not Serializable.
            i.putExtra("com.misatra.tarot.slot", (Serializable) Prefs.getPlacedList().get(0));
            settingsFragment.getActivity().startActivity(i);
        }
		return true;
	}
}
