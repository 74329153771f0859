package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the man/woman cards preference key, bringing up a new Activity to select them.
 */
class ManWomanClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	ManWomanClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Opens CardPrefsAct in "man-woman" mode. The card-back and optional-cards listeners open the
	 * same Activity and differ only by the mode extra.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(settingsFragment.getActivity(), CardPrefsAct.class);
        i.putExtra("com.misatra.tarot.mode", "man-woman");
        settingsFragment.getActivity().startActivity(i);
		return true;
	}
}
