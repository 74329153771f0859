/*
 * Robolectric tests that drive the reading table the way a user would, from the first deal to the
 * saved journal entry. newReading chooses the spread, shuffles the pack and puts the reading's map
 * and an owner flag into a launch intent. open sets the activity up from that intent and drains
 * the main looper so layout and posted work finish before any assertion. tap clicks the table view
 * and drains again, so each call acts on a settled screen. The tests then check slot contents, the
 * pool, recreation, the journal round trip through EditTextAct and the card detail screen.
 */
package com.misatra.tarot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadingTableTest {

	// A reading as New Reading starts it: the spread chosen, the pack shuffled, "owner" set
	static Intent newReading(String spreadId, Reading reading) {
		// The intent carries the map made here, so any later change to the reading must be put
		// into the intent again, as the detail test does.
		reading.setSpread(spreadId);
		reading.getPack().shuffle();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.misatra.tarot", ReadingTableAct.class.getName());
		intent.putExtra("com.misatra.tarot.reading", reading.toMap());
		intent.putExtra("com.misatra.tarot.owner", true);
		return intent;
	}

	static ActivityController<ReadingTableAct> open(Intent intent) {
		ActivityController<ReadingTableAct> controller = Robolectric.buildActivity(ReadingTableAct.class, intent).setup();
		// Without this idle, posted layout work may not have run and child views could still
		// report zero width.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static void tap(ReadingTableAct table) {
		// Goes through the table view's click handling; what a tap does depends on how many slots
		// are already filled.
		table.table.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapsDealTheSpreadAndTheJournalKeepsIt() {
		ActivityController<ReadingTableAct> controller = open(newReading("Three-SPREAD", new Reading()));
		ReadingTableAct table = controller.get();
		Spread spread = table.reading.getSpread();
		assertEquals(3, spread.getSlotCount());
		// Child 0 is the cloth, so slot i is child i + 1; this numbering is used for every later
		// getChildAt call.
		assertEquals(4, table.table.getChildCount());	// the cloth and a view per slot
		assertTrue(table.table.getChildAt(1).getWidth() > 0);

		int poolSize = table.reading.getPool().size();
		HashSet<Integer> cards = new HashSet<Integer>();
		for (int i = 0; i < 3; ++i) {
			tap(table);
			int card = spread.getCardId(i);
			// Each tap must fill only the next slot, face down, with a card not dealt before; the
			// set's add returns false on a repeat.
			assertTrue(card >= 0 && !spread.isShowing(i) && cards.add(card));	// face down
			assertFalse(table.reading.getPool().contains(card));
			if (i < 2)
				assertEquals(-1, spread.getCardId(i + 1));
		}
		// The pool shrinks by exactly the three dealt cards, so no card is both dealt and left in
		// the pool.
		assertEquals(poolSize - 3, table.reading.getPool().size());

		// Every slot dealt: a tap deals nothing more
		tap(table);
		assertEquals(poolSize - 3, table.reading.getPool().size());
		assertEquals(3, spread.getDrawnCount());

		// A tap on a face-down card turns it
		table.table.getChildAt(2).performClick();
		// Child 2 is slot 1, so only that card turns; turning a face-down card must not start
		// another activity.
		assertTrue(spread.isShowing(1) && !spread.isShowing(0));
		assertNull(shadowOf(table).getNextStartedActivity());

		// The table survives recreation
		controller.recreate();
		// recreate makes a new activity instance, so the old reference is stale and must be
		// fetched again before checking the restored cards.
		table = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; ++i)
			assertTrue(cards.contains(table.reading.getSpread().getCardId(i)));

		// The journal action asks for the text and saves the reading with it
		shadowOf(table).clickMenuItem(ViewIds.action_journal);
		// The journal text is requested for a result, and the reply below carries the same
		// "journal" key back.
		Intent edit = shadowOf(table).getNextStartedActivityForResult().intent;
		assertEquals(EditTextAct.class.getName(), edit.getComponent().getClassName());
		assertEquals("journal", edit.getStringExtra("com.misatra.tarot.key"));
		Intent result = new Intent().putExtra("com.misatra.tarot.key", "journal").putExtra("com.misatra.tarot.text", "Noted.");
		shadowOf(table).receiveResult(edit, android.app.Activity.RESULT_OK, result);

		// The reading's originalDate picks the day's journal entries; the newest entry must be the
		// one just saved with its text and cards.
		Date date = (Date) table.reading.data.get("originalDate");
		ArrayList entries = JournalManager.getInstance().loadEntries(date);
		Reading saved = new Reading((java.util.HashMap) entries.get(entries.size() - 1));
		assertEquals("Noted.", saved.data.get("journalText"));
		for (int i = 0; i < 3; ++i)
			assertEquals(table.reading.getSpread().getCardId(i), saved.getSpread().getCardId(i));
	}

	@Test
	public void cardOfTheDayFillsItsSlot() {
		// faceUp makes the card of the day deal face up, and reversals let its reversed flag show.
		Prefs.faceUp = true;
		Reading reading = new Reading();
		reading.data.put("reversals", true);
		ReadingTableAct table = open(newReading("Day-SPREAD", reading)).get();
		tap(table);
		int cod = TarotApp.getCardOfTheDay();
		Spread spread = table.reading.getSpread();
		// These masks read the card id from the low 15 bits and the reversed flag from bit 0x8000.
		assertEquals(cod & 0x7fff, spread.getCardId(0));
		assertEquals((cod & 0x8000) != 0, spread.isReversed(0));
		assertTrue(spread.isShowing(0));
	}

	@Test
	public void significatorAndFixedSlotsTakeTheirOwnCards() {
		Reading reading = new Reading();
		reading.data.put("significator", 10);
		ReadingTableAct table = open(newReading("Self-SPREAD", reading)).get();

		// The slot picker offers neither the FIXED card nor the significator
		Intent pick = new Intent(table, ExploreAct.class).putExtra("com.misatra.tarot.mode", "pick-card")
				.putExtra("com.misatra.tarot.slot", 1).putExtra("com.misatra.tarot.reading", table.reading.toMap());
		// Picker items hold cardID as strings; card 0 is slot 2's FIXED card and 10 the
		// significator, so neither may be offered while card 1 still is.
		HashSet<Object> offered = new HashSet<Object>();
		for (Object item : Robolectric.buildActivity(ExploreAct.class, pick).setup().get().items)
			offered.add(((java.util.HashMap) item).get("cardID"));
		assertTrue(offered.contains("1") && !offered.contains("0") && !offered.contains("10"));

		HashSet<Integer> cards = new HashSet<Integer>();
		// Four taps fill all four slots; the set check below fails on any repeated card.
		for (int i = 0; i < 4; ++i)
			tap(table);
		Spread spread = table.reading.getSpread();
		for (int i = 0; i < 4; ++i)
			assertTrue(cards.add(spread.getCardId(i)));
		assertEquals(10, spread.getCardId(0));
		assertEquals(0, spread.getCardId(2));	// FIXED=0
	}

	@Test
	public void freeFormTakesAddedCardsThatTurn() {
		ReadingTableAct table = open(newReading("FreeForm-SPREAD", new Reading())).get();
		Spread spread = table.reading.getSpread();
		// A free-form spread has no slots, so this tap deals nothing; each add-on action adds one
		// card.
		tap(table);
		assertEquals(0, spread.getSlotCount());
		shadowOf(table).clickMenuItem(ViewIds.action_addon);
		shadowOf(table).clickMenuItem(ViewIds.action_addon);
		assertEquals(2, spread.getDrawnCount());
		// Child 2 is the second added card; a long click must turn it to 90 degrees.
		table.table.getChildAt(2).performLongClick();
		assertEquals(90f, spread.getAngle(1), 0f);
	}

	@Test
	public void aTurnedCardOpensItsDetailWithMeaningAndReversal() {
		// Both preferences are set before the detail screen is built, since it reads them while
		// setting up.
		Prefs.whichMeaning = 5;
		Prefs.fontSize = 2;
		Reading reading = new Reading();
		Intent intent = newReading("Three-SPREAD", reading);
		// Card 3 goes into slot 0 face up and reversed, so a click opens its detail instead of
		// turning it; the map is put again because the intent holds the older one.
		reading.getSpread().setCardId(3, 0);
		reading.getSpread().setShowing(true, 0);
		reading.getSpread().setReversed(true, 0);
		intent.putExtra("com.misatra.tarot.reading", reading.toMap());
		ReadingTableAct table = open(intent).get();

		table.table.getChildAt(1).performClick();
		Intent detail = shadowOf(table).getNextStartedActivity();
		assertEquals(CardDetailAct.class.getName(), detail.getComponent().getClassName());
		CardDetailAct activity = Robolectric.buildActivity(CardDetailAct.class, detail).setup().get();
		// Idling for two seconds lets delayed work in the detail screen run before its text is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		String text = activity.textView.getText().toString();
		// The text must name the slot and contain card 3's long meaning with its HTML removed; the
		// reversed card is shown rotated 180 degrees.
		assertTrue(text, text.contains("Past"));
		String meaning = Html.fromHtml(reading.getMeanings().getLongMeaning(3)).toString().trim();
		assertTrue(text, meaning.length() > 0 && text.contains(meaning));
		assertEquals(180f, activity.cardView.getRotation(), 0.01f);
		assertEquals(com.misatra.text.Book.textSize(activity, 2), activity.textView.getTextSize(), 0.01f);
	}
}
