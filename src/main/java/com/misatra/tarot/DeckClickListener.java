package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the card style preference key, bringing up a new Activity to select it.
 */
class DeckClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	DeckClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Opens ExploreAct in "deck" mode. This listener is attached only when more than one DECK
	 * asset exists. Returning true consumes the click.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settingsFragment.getActivity(), ExploreAct.class);
        i.putExtra("com.misatra.tarot.mode", "deck");
        settingsFragment.getActivity().startActivity(i);
		return true;
	}
}
