/*
 * Supplies the IDs of string-array resources for the settings screen. SettingsFragment passes six
 * of them to getStringArray and uses a stored preference number as an index into the returned
 * array.
 */
package com.misatra.tarot;

/**
 *
 * Contains IDs of String array resources for the preferences.
 *
 */
public final class PreferenceArrayIds {
	public static final int detail_shows_preference		;
	public static final int draw_from_preference		;
	public static final int font_size_preference 		;
	public static final int man_woman_preference 		;
	public static final int portion_of_preference		;
	public static final int values_3_preference			= 2131034117;
	public static final int values_4_preference			= 2131034118;
	public static final int values_5_preference			= 2131034119;
	public static final int values_6_preference			= 2131034120;
	public static final int values_7_preference			= 2131034121;
	public static final int values_portion_of_preference   = 2131034123;
	public static final int which_meaning_preference	;

	static {
		// All twelve fields hold distinct values; the ones set here are not compile-time
		// constants, unlike values_3_preference and the other initialized fields.
		detail_shows_preference		=	2131034115;
		draw_from_preference		=	2131034114;
		font_size_preference		=	2131034112;
		man_woman_preference		=	2131034113;
		portion_of_preference		=	2131034122;
		which_meaning_preference	=	2131034116;
	}
}
