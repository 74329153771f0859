package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the card back preference key, bringing up a new Activity to select it.
 */
class CardBackClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	CardBackClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Opens CardPrefsAct in "backs" mode. This listener is attached only when the Deck reports
	 * more than one card back.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settingsFragment.getActivity(), CardPrefsAct.class);
        i.putExtra("com.misatra.tarot.mode", "backs");
        settingsFragment.getActivity().startActivity(i);
		return true;
	}
}
