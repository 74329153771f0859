/*
 * Builds the settings screen from the preferences XML, drops entries that do not apply to the
 * current deck, assets or enabled features, and wires the rest to listeners that open picker
 * Activities. applyPreferenceSummary is the one place that copies a stored value into the static
 * Prefs fields and writes it into a title or summary. onCreate fills the list-based summaries
 * once. onResume refreshes the summaries the pickers may change and starts listening for changes,
 * and onPause stops listening before calling Prefs.loadPreferences and requesting a backup.
 */
package com.misatra.tarot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

/**
 * Settings screen of the tarot application.
 */

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Handles are found once in onCreate and kept even when the entry is removed from its
	 * category; applyPreferenceSummary writes through them, so it must not run before onCreate has
	 * set the one it needs.
	 */
	@SuppressWarnings("deprecation")
	private Preference  significatorPref, cardStylePref, clothPref,
						cardBackPref, alternateCardsPref, optionalCardsPref,
						drawFromPref, fontSizePref,detailShowsPref, whichMeaningPref,
  						majorsOnlyPref, portionOfPref, manWomanPref,
						sourceWisdomPref;

	/**
	 * Reads the current setting into Prefs and shows it in the Preference title or summary.
	 * @param key The key of the Preference to update.
	 */
	@SuppressWarnings("deprecation")
	private void applyPreferenceSummary(String key) {
		// List settings are stored as strings and parsed here, and a value that is not an integer
		// makes Integer.valueOf throw. An index outside the resource array falls back to 0, so a
		// stored "7" with a three-entry array gives the title "Cards to use: " plus values[0].
		if (key.equals("portion_of")) {
			Prefs.portionOf = Integer.valueOf(Prefs.prefs.getString("portion_of", "0"));
			String[] values = TarotApp.getAppResources().getStringArray(PreferenceArrayIds.portion_of_preference);
			if ((Prefs.portionOf < 0) || (Prefs.portionOf >= values.length))
				Prefs.portionOf  = 0;
			portionOfPref.setTitle("Cards to use: " + values[Prefs.portionOf]);
		} else if (key.equals("man_woman")) {
			Prefs.manWoman = Integer.valueOf(Prefs.prefs.getString("man_woman", "0"));
			String[] values = TarotApp.getAppResources().getStringArray(PreferenceArrayIds.man_woman_preference);
			if ((Prefs.manWoman < 0) || (Prefs.manWoman >= values.length))
				Prefs.manWoman  = 0;
			manWomanPref.setTitle("Man/Woman Cards: " + values[Prefs.manWoman]);
		} else if (key.equals("significator")) {
			// Negative codes are modes rather than cards: -2, -1 and -4 get fixed texts, and any
			// other negative, such as -3, shows "None". A value of zero or more is a card index
			// that Deck turns into a title.
			Prefs.significator = Prefs.prefs.getInt("significator", -1);
			String sig = null;
			if (Prefs.significator < 0)
				sig = (Prefs.significator == -2)? "Drawn during reading" :
					  (Prefs.significator == -1)? "Prompt at start of reading" :
					  (Prefs.significator == -4)? "Special significator card" :
						  "None";
			else
				sig = Deck.getInstance().getCardTitle(Prefs.significator);
			significatorPref.setSummary(sig);
		} else if (key.equals("card_style")) {
			// Asset-backed settings default to AssetLoader's default ID for their kind and show
			// "[unknown]" when the entry has no title.
			Prefs.cardStyle = Prefs.prefs.getString("card_style", AssetLoader.getDefaultId("DECK"));
			String title = (String)AssetLoader.getEntry(Prefs.cardStyle).get("title");
			if (title == null) title = "[unknown]";
			cardStylePref.setSummary(title);
		} else if (key.equals("reading_cloth")) {
			Prefs.readingCloth = Prefs.prefs.getString("reading_cloth", AssetLoader.getDefaultId("CLOTH"));
			String title = (String)AssetLoader.getEntry(Prefs.readingCloth).get("title");
			if (title == null) title = "[unknown]";
			clothPref.setSummary(title);
		} else if (key.equals("card_back")) {
			// Same guard as onCreate, which removes the card back entry when the deck has only one
			// back; in that case Prefs.cardBack is left as it was.
			if (Deck.getInstance().getBackCount() > 1) {
				Prefs.cardBack = Prefs.prefs.getInt("card_back", 0);
				cardBackPref.setSummary(Deck.getInstance().getCardBackTitle(Prefs.cardBack));
			}
		} else if (key.equals("draw_from")) {
			Prefs.drawFrom = Integer.valueOf(Prefs.prefs.getString("draw_from", "0"));
			String[] values = TarotApp.getAppResources().getStringArray(PreferenceArrayIds.draw_from_preference);
			if ((Prefs.drawFrom < 0) || (Prefs.drawFrom >= values.length))
				Prefs.drawFrom = 0;
			drawFromPref.setSummary(values[Prefs.drawFrom]);
		} else if (key.equals("font_size")) {
			// Font size falls back to index 1, and which_meaning to index 3, both when nothing is
			// stored and when the stored index is out of range.
			Prefs.fontSize = Integer.valueOf(Prefs.prefs.getString("font_size", "1"));
			String[] values = TarotApp.getAppResources().getStringArray(PreferenceArrayIds.font_size_preference);
			if ((Prefs.fontSize < 0) || (Prefs.fontSize >= values.length))
				Prefs.fontSize = 1;
			fontSizePref.setSummary(values[Prefs.fontSize]);
		} else if (key.equals("source_wisdom")) {
			// This branch answers the source_wisdom key but reads its value from default_meanings.
			// A change stored under default_meanings therefore matches no branch when it arrives
			// through onSharedPreferenceChanged, and the call in onResume refreshes this summary
			// instead.
			Prefs.defaultMeanings = Prefs.prefs.getString("default_meanings", AssetLoader.getDefaultId("DESC"));
			String title = (String)AssetLoader.getEntry(Prefs.defaultMeanings).get("title");
			if (title == null) title = "[unknown]";
			sourceWisdomPref.setSummary(title);
				
		} else if (key.equals("detail_shows")) {
			Prefs.detailShows = Integer.valueOf(Prefs.prefs.getString("detail_shows", "0"));
			String[] values = TarotApp.getAppResources().getStringArray(PreferenceArrayIds.detail_shows_preference);
			if ((Prefs.detailShows < 0) || (Prefs.detailShows >= values.length))
				Prefs.detailShows = 0;
			detailShowsPref.setSummary(values[Prefs.detailShows]);
		} else if (key.equals("which_meaning")) {
			Prefs.whichMeaning = Integer.valueOf(Prefs.prefs.getString("which_meaning", "3"));
			String[] values = TarotApp.getAppResources().getStringArray(PreferenceArrayIds.which_meaning_preference);
			if ((Prefs.whichMeaning < 0) || (Prefs.whichMeaning >= values.length))
				Prefs.whichMeaning = 3;
			whichMeaningPref.setSummary(values[Prefs.whichMeaning]);
		}
	}

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before any findPreference call below, because until then there
        // is nothing to find.
        addPreferencesFromResource(XmlResourceIds.preferences);
        Deck deck = Deck.getInstance();

        majorsOnlyPref = findPreference("majors_only");
        // Majors-only stays only when there is a single portion, the deck has cards in suit -1,
        // and the deck is not Lenormand.
        if (!Prefs.hasSinglePortion || (deck.getSuitSize(-1) <= 0) || deck.isLenormand())
    		((PreferenceCategory)findPreference("which_category")).removePreference(majorsOnlyPref);

        portionOfPref = findPreference("portion_of");
        if (Prefs.hasSinglePortion)
			((PreferenceCategory)findPreference("which_category")).removePreference(portionOfPref);
        else
        	applyPreferenceSummary("portion_of");

        manWomanPref = findPreference("man_woman");
        // Man/woman cards apply only to Lenormand decks; for any other deck the entry is removed
        // and gets no listener.
        if (deck.isLenormand()) {
        	applyPreferenceSummary("man_woman");
        	manWomanPref.setOnPreferenceClickListener(new ManWomanClickListener(this));
        } else {			
			((PreferenceCategory)findPreference("which_category")).removePreference(manWomanPref);
        }

        significatorPref = findPreference("significator");
        if (!TarotApp.isEnabled("noSignificator")) {
        	significatorPref.setOnPreferenceClickListener(new SignificatorClickListener(this));
        } else
			((PreferenceCategory)findPreference("which_category")).removePreference(significatorPref);

    	// The cloth entry is always shown, and onResume fills its summary.
    	clothPref = findPreference("reading_cloth");
        clothPref.setOnPreferenceClickListener(new ClothClickListener(this));

        cardStylePref = findPreference("card_style");
       	if (AssetLoader.getItemsOfKind("DECK").size() > 1) {
       		cardStylePref.setOnPreferenceClickListener(new DeckClickListener(this));
            applyPreferenceSummary("card_style");
       	} else
			((PreferenceCategory)findPreference("appearance_category")).removePreference(cardStylePref);

        cardBackPref = findPreference("card_back");
       	if (deck.getBackCount() > 1)
       		cardBackPref.setOnPreferenceClickListener(new CardBackClickListener(this));
       	else
			((PreferenceCategory)findPreference("appearance_category")).removePreference(cardBackPref);


        alternateCardsPref = findPreference("alternate_cards");
        // With one or more placed slots, the listener opens a slot list, or the slot itself when
        // there is exactly one.
        if (Prefs.placedCount > 0) {
			alternateCardsPref.setOnPreferenceClickListener(new AlternateCardsClickListener(this));
        } else
    		((PreferenceCategory)findPreference("appearance_category")).removePreference(alternateCardsPref);

        optionalCardsPref = findPreference("optional_cards");
        // Optional cards are offered when the suit numbered Deck.suitCount has any cards.
        if (Deck.getInstance().getSuitSize(Deck.getInstance().suitCount) > 0) {
        	optionalCardsPref.setOnPreferenceClickListener(new OptionalCardsClickListener(this));
        } else
    		((PreferenceCategory)findPreference("appearance_category")).removePreference(optionalCardsPref);

        if (TarotApp.isEnabled("noCardPrompts")) {
        	Preference voicePref = findPreference("card_prompts");
    		((PreferenceCategory)findPreference("voice_category")).removePreference(voicePref);
        }

        // Summaries of plain list settings are set once here; later edits arrive through
        // onSharedPreferenceChanged while the fragment is resumed.
        drawFromPref = findPreference("draw_from");
        applyPreferenceSummary("draw_from");

        fontSizePref = findPreference("font_size");
        applyPreferenceSummary("font_size");

        sourceWisdomPref = findPreference("source_wisdom");
        if (AssetLoader.getItemsOfKind("DESC").size() > 1)
        	sourceWisdomPref.setOnPreferenceClickListener(new WisdomClickListener(this));
        else
			((PreferenceCategory)findPreference("meaning_category")).removePreference(sourceWisdomPref);

        detailShowsPref = findPreference("detail_shows");
        applyPreferenceSummary("detail_shows");

        whichMeaningPref = findPreference("which_meaning");
        applyPreferenceSummary("which_meaning");

        Preference userMeaningPref = findPreference("user_meaning");
        userMeaningPref.setOnPreferenceClickListener(new UserMeaningClickListener(this));
	}

    @SuppressWarnings("deprecation")
	@Override
    public void onPause() {
    	// From here until onResume, preference writes no longer reach applyPreferenceSummary,
    	// including any made during Prefs.loadPreferences.
    	getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	Prefs.loadPreferences(getActivity());

		// A backup is requested on every pause, whether or not any setting changed.
		TarotBackupAgent.requestBackup(getActivity());

		super.onPause();
	}

    @SuppressWarnings("deprecation")
	@Override
    public void onResume() {
    	super.onResume();
		// The listener is registered only while the fragment is resumed. Choices made in the
		// picker Activities launched from this screen are stored while this fragment is paused, so
		// the explicit calls below refresh those summaries on return.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        applyPreferenceSummary("card_style");
        applyPreferenceSummary("significator");
        applyPreferenceSummary("reading_cloth");
        applyPreferenceSummary("card_back");
        applyPreferenceSummary("source_wisdom");
        // man_woman is refreshed only for Lenormand decks, matching onCreate, which removes the
        // entry for any other deck.
        if (Deck.getInstance().isLenormand())
        	applyPreferenceSummary("man_woman");
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every stored key is passed on; keys with no branch in applyPreferenceSummary change
		// nothing.
		applyPreferenceSummary(key);
	}

}
