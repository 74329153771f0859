package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the user meaning preference key, bringing up a new Activity to edit it.
 */
class UserMeaningClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	UserMeaningClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Starts UserMeaningAct with no mode extra. onCreate attaches this listener unconditionally,
	 * so user_meaning must always exist in the preferences XML.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
    	final Intent newAct = new Intent(settingsFragment.getActivity(), UserMeaningAct.class);
    	settingsFragment.getActivity().startActivity(newAct);
		return true;
	}
}
