package com.misatra.tarot;

/**
 * Resource IDs of the XML resources.
 *
 */
public final class XmlResourceIds {
	public static final int cod_widget = 2130968576;
	/**
	 * Passed to addPreferencesFromResource in SettingsFragment.onCreate.
	 */
	public static final int preferences;

	static {
		preferences = 2130968577;
	}
}
