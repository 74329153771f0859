package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the optional-card preference key, bringing up a new Activity to select it.
 */
class OptionalCardsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	OptionalCardsClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Opens CardPrefsAct in "optional" mode. This listener is attached only when the suit numbered
	 * suitCount has cards.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settingsFragment.getActivity(), CardPrefsAct.class);
        i.putExtra("com.misatra.tarot.mode", "optional");
        settingsFragment.getActivity().startActivity(i);
		return true;
	}
}
