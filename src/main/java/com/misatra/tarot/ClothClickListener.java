/*
 * Opens the cloth picker from the settings list. The listener keeps the fragment it was built
 * with, and on each click it starts PickAClothAct in "pick" mode through that fragment's Activity.
 */
package com.misatra.tarot;

import android.content.Intent;
import android.preference.Preference;

/**
 * Invoked when the user touches the "Reading Cloth" Preference, launching a cloth-picking Activity.
 */
class ClothClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment settingsFragment;

	ClothClickListener(SettingsFragment preferenceFragment) {
		this.settingsFragment = preferenceFragment;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
  		Intent i = new Intent(settingsFragment.getActivity(), PickAClothAct.class);
  		i.putExtra("com.misatra.tarot.mode", "pick");
  		settingsFragment.getActivity().startActivity(i);
		// Returning true marks the click as handled.
		return true;
	}
}
