package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the significator preference key, bringing up a new Activity to select it.
 */
class SignificatorClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	SignificatorClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Opens ExploreAct in "settings-significator" mode, the same target the deck, wisdom and
	 * alternates listeners use. Returning true marks the click handled.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settingsFragment.getActivity(), ExploreAct.class);
        i.putExtra("com.misatra.tarot.mode", "settings-significator");
        settingsFragment.getActivity().startActivity(i);
		return true;
	}
}
