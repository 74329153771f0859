package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the source of wisdom preference key, bringing up a new Activity to select it.
 */
class WisdomClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	WisdomClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	/**
	 * Opens ExploreAct in "wisdom" mode. This listener is attached only when more than one DESC
	 * asset exists. Returning true consumes the click.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
    	final Intent newAct = new Intent(settingsFragment.getActivity(), ExploreAct.class);
    	newAct.putExtra("com.misatra.tarot.mode", "wisdom");
    	settingsFragment.getActivity().startActivity(newAct);
		return true;
	}
}
