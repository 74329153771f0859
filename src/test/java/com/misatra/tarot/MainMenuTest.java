/*
 * Covers the main menu's buttons and launch modes, the stored card of the day and its widget, the
 * rate prompt, the backup helpers and the asset loaders' error logging. Each test builds what it
 * needs with Robolectric and drives it through clicks or direct calls. It then checks started
 * intents, stored preferences, private fields read by reflection, or ERROR entries in ShadowLog
 * found through logged.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.misatra.util.HtmlTokenizer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private static MainMenuAct start(Intent intent) {
		// The intent carries any launch mode, and idling lets work posted during setup run before
		// the test inspects the activity.
		MainMenuAct act = Robolectric.buildActivity(MainMenuAct.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static ArrayList<ImageButton> buttons(MainMenuAct act) {
		ArrayList<ImageButton> found = new ArrayList<ImageButton>();
		// Only the ImageButton children of rootLayout count, taken in layout order; the screens
		// array below follows that order.
		for (int i = 0; i < act.rootLayout.getChildCount(); i++)
			if (act.rootLayout.getChildAt(i) instanceof ImageButton)
				found.add((ImageButton) act.rootLayout.getChildAt(i));
		return found;
	}

	@Test
	public void menuHasAButtonPerSpecGroupAndEachOpensItsScreen() {
		MainMenuAct act = start(new Intent());
		ArrayList<ImageButton> buttons = buttons(act);
		assertEquals(6, buttons.size());
		// There is one target per button in layout order.
		Class<?>[] screens = { NewReadingAct.class, ReadingTableAct.class, JournalAct.class,
				ExploreAct.class, Prefs.class, FeedbackAct.class };
		for (int i = 0; i < screens.length; i++) {
			buttons.get(i).performClick();
			Intent next = shadowOf(act).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void cardOfTheDayHoldsForTheDayAndHonoursTheReversalBit() {
		int card = TarotApp.getCardOfTheDay();
		// A second call on the same day returns the stored card.
		assertEquals(card, TarotApp.getCardOfTheDay());
		long stored = Prefs.getLongPref("cardOfTheDay");
		// The stored long keeps the day in the bits from 16 upward.
		assertEquals(TarotApp.currentDay(), (int) (stored >> 16));
		// A stored card from another day gives way to a new card, never the same one
		Prefs.setLongPref("cardOfTheDay", ((long) (TarotApp.currentDay() - 1) << 16) + (card & 0x7fff));
		assertNotEquals(card & 0x7fff, TarotApp.getCardOfTheDay() & 0x7fff);

		// The "cod" mode opens the day's reading from the widget
		Intent cod = shadowOf(start(new Intent().putExtra("com.misatra.tarot.mode", "cod"))).getNextStartedActivity();
		assertEquals(ReadingTableAct.class.getName(), cod.getComponent().getClassName());
		Reading reading = new Reading((HashMap) cod.getSerializableExtra("com.misatra.tarot.reading"));
		// The reading built for "cod" mode marks slot 0 as the card of the day.
		assertTrue(reading.getSpread().isCardOfTheDay(0));
	}

	@Test
	public void widgetShowsTheDaysCardAndOpensCardOfTheDay() {
		AppWidgetManager manager = AppWidgetManager.getInstance(TarotApp.getAppContext());
		ShadowAppWidgetManager shadow = shadowOf(manager);
		int id = shadow.createWidget(WidgetCOD.class, LayoutIds.widget_layout);
		// Stores today with card 3 and the 0x8000 bit set in the low word, so both passes show the
		// same card while the reversals setting flips.
		Prefs.setLongPref("cardOfTheDay", ((long) TarotApp.currentDay() << 16) + 0x8003);
		for (boolean reversals : new boolean[] { false, true }) {
			Prefs.reversals = reversals;
			new WidgetCOD().onUpdate(TarotApp.getAppContext(), manager, new int[] { id });
			android.view.View view = shadow.getViewFor(id);
			android.widget.ImageView card = view.findViewById(ViewIds.widget_card);
			assertNotNull(card.getDrawable());
			// The bitmap is rotated for a reversed card only
			assertEquals(Deck.getInstance().renderCard(3, 360).getWidth(),
					((android.graphics.drawable.BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
			card.performClick();
			// The widget's click intent is started from the application, so the next activity is
			// read from the application's shadow.
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("cod", opened.getStringExtra("com.misatra.tarot.mode"));
		}
	}

	@Test
	public void ratePromptComesOnceWhenDue() {
		// incrementNag runs first so the preferences exist; nag_count is then set to 19 and
		// reloaded, which makes this start the one that shows the "rate" dialog.
		Prefs.incrementNag(false);
		Prefs.prefs.edit().putInt("nag_count", 19).apply();
		Prefs.loadPreferences(TarotApp.getAppContext());
		MainMenuAct act = start(new Intent());
		RateAppDialog rate = (RateAppDialog) act.getFragmentManager().findFragmentByTag("rate");
		// With no store on the device the dialog closes and the app goes on
		shadowOf(act.getApplication()).checkActivities(true);
		((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unable to open the store!", ShadowToast.getTextOfLatestToast());
		// A second start after answering shows no prompt.
		act = start(new Intent());
		assertNull(act.getFragmentManager().findFragmentByTag("rate"));
	}

	@Test
	public void backupCoversSettingsAndJournal() throws Exception {
		TarotBackupAgent agent = new TarotBackupAgent();
		// attachBaseContext is protected, so reflection gives the agent its context before
		// onCreate, as the system would.
		Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
		attach.setAccessible(true);
		attach.invoke(agent, TarotApp.getAppContext());
		agent.onCreate();
		// mHelpers is the dispatcher's private map of helpers by key; its keys show that the
		// journal and prefs helpers are registered.
		java.lang.reflect.Field helpers = agent.getDispatcher().getClass().getDeclaredField("mHelpers");
		helpers.setAccessible(true);
		assertEquals("[journal, prefs]", ((java.util.Map) helpers.get(agent.getDispatcher())).keySet().toString());
	}

	// Bad records, deck specs and spread files are logged and skipped as the loaders say
	@Test
	public void malformedDataIsLoggedAndSkipped() throws Exception {
		// parseAssetList is private and static, hence the null receiver on invoke.
		Method parse = AssetLoader.class.getDeclaredMethod("parseAssetList", String.class, HtmlTokenizer.class);
		parse.setAccessible(true);
		int before = AssetLoader.getEntries().size();
		// Three records: one with no id, one with a key lacking "=", and one valid; only the last
		// is added.
		parse.invoke(null, "Test", new HtmlTokenizer("{ kind=SPREAD title=NoId }\n{ kind=CLOTH id x }\n{ kind=CLOTH id=Ok-CLOTH }"));
		assertEquals(before + 1, AssetLoader.getEntries().size());
		assertNotNull(AssetLoader.getEntry("Ok-CLOTH"));
		assertTrue(logged("Tarot.Assets", "Invalid asset in Test"));
		assertTrue(logged("Tarot.Assets", "Expected '='"));
		// A REPLACE on an unknown id is logged under the "Assets" tag.
		parse.invoke(null, "Test", new HtmlTokenizer("{ kind=REPLACE id=Missing-DECK }"));
		assertTrue(logged("Assets", "REPLACE failed on Missing-DECK"));

		Spread spread = new Spread("Missing-SPREAD");
		// A spread whose file cannot load ends up with no slots rather than failing.
		assertEquals(0, spread.getSlotCount());
		assertTrue(logged("Spread", "Failed to load spread"));

		parse.invoke(null, "Test", new HtmlTokenizer("{ kind=DECK id=Bad-DECK deckSpecFile=missing.html }"));
		// A deck whose spec file is missing keeps a null description.
		assertNull(new Deck("Bad-DECK").description);
		assertTrue(logged("Tarot.Deck", "tok is nil in loadDeck!"));
	}

	private static boolean logged(String tag, String text) {
		// Matches only ERROR-level entries whose message contains the text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.type == Log.ERROR && item.msg.contains(text))
				return true;
		return false;
	}
}
