/*
 * Robolectric tests for the settings screen and the choosers its preferences launch. openSettings
 * builds the Prefs activity and finds SettingsFragment in its container. tap runs a preference's
 * click listener, pauses settings as a newly opened screen would, and returns the started intent.
 * After a chooser saves, settings.resume lets the fragment refresh its summaries and titles. list,
 * click and choose press rows in a chooser's ListView, and FreshTarotApp.clear wipes a static
 * field so the next access reloads saved data.
 */
package com.misatra.tarot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Extra naming which chooser mode a preference asks for; each test checks it before using the
	 * intent.
	 */
	static final String MODE = "com.misatra.tarot.mode";
	/**
	 * Replaced on every openSettings call, so a test that changes the deck sees a freshly built
	 * screen.
	 */
	ActivityController<Prefs> settings;
	SettingsFragment fragment;

	void openSettings() {
		settings = Robolectric.buildActivity(Prefs.class).setup();
		fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(ViewIds.container);
	}

	// Taps a preference and returns what it opened; settings leave the foreground as it opens.
	Intent tap(String key) {
		Preference p = fragment.findPreference(key);
		// Calling the listener directly skips the preference's view, which the fragment may not
		// have laid out.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		settings.pause();
		return shadowOf(settings.get()).getNextStartedActivity();
	}

	Object summary(String key) {
		return fragment.findPreference(key).getSummary();
	}

	static ListView list(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the adapter lay out its rows, so getChildAt returns them; the list is
		// the content view's first child.
		return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static CardPrefsAct choose(Intent i, int row) {
		return click(Robolectric.buildActivity(CardPrefsAct.class, i).setup().get(), row);
	}

	static <A extends Activity> A click(A a, int row) {
		ListView lv = list(a);
		// The row index serves as both position and id.
		lv.performItemClick(lv.getChildAt(row), row, row);
		return a;
	}

	/**
	 * Builds a map shaped like an explore list item, with cardID kept as a string.
	 */
	static HashMap<String, String> card(int id) {
		HashMap<String, String> item = new HashMap<>();
		item.put("kind", "CARD");
		item.put("cardID", "" + id);
		return item;
	}

	void assertKept(boolean kept, String... keys) {
		for (String key : keys)
			assertEquals(key, kept, fragment.findPreference(key) != null);
	}

	@Test
	public void eachDeckKeepsThePreferencesItsRulesAllow() {
		openSettings();
		assertKept(true, "majors_only", "significator", "card_style", "card_back", "alternate_cards",
				"optional_cards", "reading_cloth", "card_prompts", "source_wisdom", "user_meaning");
		assertKept(false, "portion_of", "man_woman");
		// After switching to the Lenormand deck the screen must be rebuilt: man_woman appears and
		// Tarot-only choices are removed.
		Prefs.setCardStyle("Lenormand-DECK");
		openSettings();
		assertKept(true, "man_woman", "card_style", "significator");
		assertKept(false, "majors_only", "portion_of", "card_back", "alternate_cards", "optional_cards");
		assertEquals("Man/Woman Cards: Man and Woman", fragment.findPreference("man_woman").getTitle());
	}

	@Test
	public void eachChooserSavesAndTheSummaryShowsIt() {
		openSettings();
		Intent i = tap("card_back");
		assertEquals("backs", i.getStringExtra(MODE));
		CardPrefsAct backs = Robolectric.buildActivity(CardPrefsAct.class, i).setup().get();
		// The current back carries the check mark
		ImageView check = (ImageView) list(backs).getChildAt(0).findViewById(R.id.explore_accesory);
		// A set drawable with nonzero width means the check mark is laid out and visible on the
		// current back's row.
		assertTrue(check.getDrawable() != null && check.getWidth() > 0);
		// Choosing a back saves it and finishes the chooser at once.
		assertTrue(click(backs, 1).isFinishing());
		i = tap("source_wisdom");
		assertEquals("wisdom", i.getStringExtra(MODE));
		// handleItemClick with a loaded entry saves the choice directly, with no result intent.
		Robolectric.buildActivity(ExploreAct.class, i).setup().get().handleItemClick(AssetLoader.getEntry("Short-DESC"));
		i = tap("significator");
		assertEquals("settings-significator", i.getStringExtra(MODE));
		Robolectric.buildActivity(ExploreAct.class, i).setup().get().handleItemClick(card(3));
		i = tap("reading_cloth");
		assertEquals("pick", i.getStringExtra(MODE));
		Activity cloths = Robolectric.buildActivity(PickAClothAct.class, i).setup().get();
		cloths.getWindow().getDecorView().findViewWithTag("Blue-CLOTH").performClick();
		// Resuming refreshes summaries; back row 1, the Short-DESC entry, card 3 and the
		// Blue-CLOTH tag must show the names below.
		settings.resume();
		assertEquals(Arrays.asList("Red Back", "Short Meanings", "The Empress", "Blue Velvet"),
				Arrays.asList(summary("card_back"), summary("source_wisdom"), summary("significator"),
						summary("reading_cloth")));
		i = tap("card_style");
		assertEquals("deck", i.getStringExtra(MODE));
		Robolectric.buildActivity(ExploreAct.class, i).setup().get().handleItemClick(AssetLoader.getEntry("Lenormand-DECK"));
		settings.resume();
		assertEquals("Plain Lenormand", summary("card_style"));
	}

	@Test
	public void aToggledOptionalCardJoinsTheMajorsAndThePack() {
		openSettings();
		Intent i = tap("optional_cards");
		assertEquals("optional", i.getStringExtra(MODE));
		// Toggling an optional card leaves the chooser open; row 1 stores 2, and its checkbox is
		// the row's fifth child.
		CardPrefsAct a = choose(i, 1);
		assertFalse(a.isFinishing());
		assertEquals(2, Prefs.prefs.getInt("optional_cards", 0));
		assertTrue(((CheckBox) ((ViewGroup) list(a).getChildAt(1)).getChildAt(4)).isChecked());
		// Suit -1 lists the majors, and the toggled card 34 must join them and enter a new pack
		// while card 33 stays out.
		assertEquals("[0, 1, 2, 3, 4, 34]", Arrays.toString(Deck.getInstance().getSuitCards(-1)));
		assertTrue(new Pack(Deck.getInstance()).getCards().contains(34));
		assertFalse(new Pack(Deck.getInstance()).getCards().contains(33));
	}

	@Test
	public void manWomanChoiceMovesLenormandSlots27And28() {
		Prefs.setCardStyle("Lenormand-DECK");
		openSettings();
		Intent i = tap("man_woman");
		assertEquals("man-woman", i.getStringExtra(MODE));
		// Row 5 finishes the chooser; afterwards deck positions 27 and 28 must hold cards 36 and
		// 37, and the title must name the alternates.
		assertTrue(choose(i, 5).isFinishing());
		settings.resume();
		int[] order = Deck.getInstance().getDeckOrder();
		assertEquals(36, order[27]);
		assertEquals(37, order[28]);
		assertEquals("Man/Woman Cards: Alternate Man and Alternate Woman",
				fragment.findPreference("man_woman").getTitle());
	}

	@Test
	public void anAlternateCardStandsInItsSlotAfterARestart() throws Exception {
		openSettings();
		Intent i = tap("alternate_cards");
		assertEquals("alternates", i.getStringExtra(MODE));
		ExploreAct explore = Robolectric.buildActivity(ExploreAct.class, i).setup().get();
		// Picking card 0 opens a second chooser aimed at slot 0.
		explore.handleItemClick(card(0));
		i = shadowOf(explore).getNextStartedActivity();
		assertEquals(0, i.getIntExtra("com.misatra.tarot.slot", -1));
		assertTrue(choose(i, 1).isFinishing());
		// Clearing Deck's instance field makes getInstance build a new deck, which must still hold
		// card 35 in slot 0 and in the pack.
		FreshTarotApp.clear(Deck.class, "instance", null);
		assertEquals(35, Deck.getInstance().getDeckOrder()[0]);
		assertTrue(new Pack(Deck.getInstance()).getCards().contains(35));
	}

	@Test
	public void aUserMeaningSurvivesARestartAndShowsPerWhichMeaning() throws Exception {
		ActivityController<UserMeaningAct> c = Robolectric.buildActivity(UserMeaningAct.class).setup();
		ListView lv = list(c.get());
		// Row 2 is The High Priestess, card 2; its edit request must carry that title.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		ShadowActivity.IntentForResult edit = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(EditTextAct.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals("The High Priestess", edit.intent.getStringExtra("com.misatra.tarot.title"));
		Intent result = new Intent().putExtra("com.misatra.tarot.key", "user-meaning")
				.putExtra("com.misatra.tarot.card", 2).putExtra("com.misatra.tarot.text", "Mine");
		shadowOf(c.get()).receiveResult(edit.intent, Activity.RESULT_OK, result);
		c.pause();
		// Pausing first lets the activity save; clearing the userMeanings field then forces the
		// saved text to be read back.
		FreshTarotApp.clear(CardMeanings.class, "userMeanings", null);
		assertEquals("Mine", CardMeanings.getUserMeaning(2));
		CardMeanings meanings = new CardMeanings("Tarot-DESC");
		// Mode 0 must leave the user meaning out, mode 3 must append it after the standard text,
		// and mode 4 must put it first.
		Prefs.whichMeaning = 0;
		String standard = meanings.getMeaning(2);
		assertFalse(standard.contains("Mine"));
		Prefs.whichMeaning = 3;
		assertTrue(meanings.getMeaning(2).startsWith(standard) && meanings.getMeaning(2).contains("Mine"));
		Prefs.whichMeaning = 4;
		assertTrue(meanings.getMeaning(2).startsWith("Mine"));
	}

	@Test
	public void listValuesReachPrefsAndOutOfRangeValuesFallBack() {
		// Every stored value is out of range; the test expects the fallbacks 3, 1, 0 and 0, with
		// summaries to match.
		Prefs.prefs.edit().putString("which_meaning", "9").putString("font_size", "7")
				.putString("draw_from", "-1").putString("detail_shows", "3").commit();
		openSettings();
		assertEquals(Arrays.asList(3, 1, 0, 0),
				Arrays.asList(Prefs.whichMeaning, Prefs.fontSize, Prefs.drawFrom, Prefs.detailShows));
		assertEquals("My meanings after standard ones", summary("which_meaning"));
		assertEquals("Medium", summary("font_size"));
		// draw_from must reach Prefs at once, while skip_shuffle may only change once settings
		// pause.
		Prefs.prefs.edit().putString("draw_from", "2").putBoolean("skip_shuffle", true).commit();
		assertEquals(2, Prefs.drawFrom);
		assertFalse(Prefs.skipShuffle);
		settings.pause();
		assertTrue(Prefs.skipShuffle);
	}
}
