/*
 * Walks the new-reading flow. It covers choosing a spread and a question, the significator picker,
 * the shuffle screen's cut, riffle and wash, picking cards slot by slot, and a reading's round
 * trip through its map and through the journal. Before each test the static Prefs are set to fixed
 * values. The main looper is advanced by simulated time so the shuffle's stage-driven animations
 * run. Screens are chained by taking the intent each activity starts and building the next
 * activity from it.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewReadingTest {

	@Before
	public void settings() {
		Prefs.drawFrom = 0;
		Prefs.skipShuffle = false;
		Prefs.significator = -3;
		Prefs.usagePrompts = true;
		Prefs.majorsOnly = false;
	}

	private static void idle(long ms) {
		// Advances the looper's clock by ms, running the delayed messages and animation frames
		// that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Runs the shuffle's animations until it reaches the stage
	private static void idleUntil(ShuffleAct act, int stage) {
		// Up to 1000 steps of 100 ms, 100 seconds of simulated time, before the assert fails.
		for (int i = 0; i < 1000 && act.stage != stage; ++i)
			idle(100);
		assertEquals(stage, act.stage);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		idle(10);
		return act;
	}

	private static Intent threeCards(boolean reversals) {
		Reading reading = new Reading();
		reading.setSpread("Three-SPREAD");
		reading.data.put("reversals", reversals);
		// The reading travels as its map under the reading key, the same way the screens pass it
		// to each other.
		return new Intent().putExtra("com.misatra.tarot.reading", reading.toMap());
	}

	private static Intent next(Activity act, Class<?> expected) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// Taps the row of items whose kind (or spread id) is given, as the list does
	private static void tapRow(NewReadingAct act, String key) {
		int row = 0;
		// Scans items until a row's kind or id equals key, so the key must be present.
		while (!key.equals(((HashMap)act.items.get(row)).get("kind")) && !key.equals(((HashMap)act.items.get(row)).get("id")))
			++row;
		act.listView.performItemClick(null, row, act.listView.getAdapter().getItemId(row));
	}

	@Test
	public void aChosenSpreadAndTheQuestionReachTheNextScreen() {
		NewReadingAct act = start(NewReadingAct.class, new Intent());
		// Entering the screen with usage prompts on plays its audio.
		assertTrue(act.audioPlayed);
		act.questionField.setText("Will it rain?");
		tapRow(act, "Three-SPREAD");
		ShuffleAct shuffle = start(ShuffleAct.class, next(act, ShuffleAct.class));
		assertEquals("Will it rain?", shuffle.reading.data.get("question"));
		assertEquals("Three-SPREAD", shuffle.reading.getSpread().getId());

		// Draw From: the dialog's choice is saved and shown, and the next reading follows it
		tapRow(act, "drawFrom");
		idle(10);
		// Choosing item 2 in the Draw From dialog saves drawFrom as 2, and the first row's tag
		// line then shows the matching label.
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(2, Prefs.drawFrom);
		idle(10);
		TextView drawFrom = (TextView)act.listView.getChildAt(0).findViewById(ViewIds.explore_tag_line);
		assertEquals("Cards I choose for each position", drawFrom.getText().toString());
		act.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_draw));
		// With drawFrom at 2, Draw goes to per-slot picking, and the reading started from the menu
		// carries spreadIsNull.
		Reading freeForm = start(PickBySlotAct.class, next(act, PickBySlotAct.class)).reading;
		assertEquals(Boolean.TRUE, freeForm.data.get("spreadIsNull"));

		act.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_mute));
		assertFalse(Prefs.usagePrompts);
	}

	@Test
	public void aPromptedSignificatorIsPickedFirstAndASkippedShuffleGoesToTheTable() {
		// With significator at -1, choosing a spread first opens the picker in
		// reading-significator mode.
		Prefs.significator = -1;
		NewReadingAct act = start(NewReadingAct.class, new Intent());
		act.questionField.setText("Who am I?");
		tapRow(act, "Self-SPREAD");
		Intent pick = next(act, ExploreAct.class);
		assertEquals("reading-significator", pick.getStringExtra("com.misatra.tarot.mode"));
		ExploreAct explore = start(ExploreAct.class, pick);
		for (Object item : explore.items)
			if ("7".equals(((HashMap)item).get("cardID")))
				explore.handleItemClick((HashMap)item);
		Reading reading = start(ShuffleAct.class, next(explore, ShuffleAct.class)).reading;
		assertEquals(7, reading.data.get("significator"));
		assertEquals("Who am I?", reading.data.get("question"));
		assertEquals("Self-SPREAD", reading.getSpread().getId());

		Prefs.significator = -3;
		Prefs.skipShuffle = true;
		// With skipShuffle on and no significator prompt, Draw goes straight to the table as
		// owner.
		act.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_draw));
		assertTrue(next(act, ReadingTableAct.class).getBooleanExtra("com.misatra.tarot.owner", false));
	}

	private static void tap(ShuffleAct act, int pile) {
		// The touch width splits into three piles, and x is the centre of the given pile; for
		// example, pile 2 of a 300 px width is at 250.
		float x = (pile + 0.5f) * act.touchWidth / 3;
		long now = SystemClock.uptimeMillis();
		act.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
	}

	@Test
	public void threeTapsCutThePackAsCutSays() {
		ShuffleAct act = start(ShuffleAct.class, threeCards(false));
		assertTrue(act.touchWidth > 0);
		ArrayList<Integer> before = new ArrayList<Integer>(act.reading.getPool());
		act.findViewById(ViewIds.cut).performClick();
		// While an animation runs, the draw button is dimmed to 0.3.
		assertEquals(0.3f, act.findViewById(ViewIds.draw).getAlpha(), 0.01f);
		// The test taps a pile at stage 4 and another at stage 6; stage 0 means the cut has
		// finished.
		idleUntil(act, 4);
		tap(act, 2);
		idleUntil(act, 6);
		tap(act, 0);
		Pack expected = new Pack(before);
		// Pile 2 is tapped first and then pile 0, which leaves pile 1; cut(2, 0, 1) on a copy of
		// the starting pool must give the same order.
		expected.cut(2, 0, 1);
		assertEquals(expected.getCards(), act.reading.getPool());
		idleUntil(act, 0);
		assertEquals(1f, act.findViewById(ViewIds.draw).getAlpha(), 0.01f);
	}

	@Test
	public void riffleAndWashReorderThePackAndDrawOpensTheTable() {
		ShuffleAct act = start(ShuffleAct.class, threeCards(false));
		for (int button : new int[] { ViewIds.riffle, ViewIds.wash }) {
			ArrayList<Integer> before = new ArrayList<Integer>(act.reading.getPool());
			act.findViewById(button).performClick();
			assertEquals(0.3f, act.findViewById(ViewIds.riffle).getAlpha(), 0.01f);
			idleUntil(act, 0);
			assertEquals(1f, act.findViewById(ViewIds.riffle).getAlpha(), 0.01f);
			// Each shuffle must leave the pool in a different order from before.
			assertNotEquals(before, act.reading.getPool());
		}
		act.findViewById(ViewIds.draw).performClick();
		Intent table = next(act, ReadingTableAct.class);
		assertTrue(table.getBooleanExtra("com.misatra.tarot.owner", false));
		assertEquals(act.reading.getPool(), new Reading((HashMap)table.getSerializableExtra("com.misatra.tarot.reading")).getPool());
	}

	@Test
	public void aCardPickedForASlotLeavesThePoolAndTheReplacedOneReturns() {
		PickBySlotAct act = start(PickBySlotAct.class, threeCards(true));
		ListView list = (ListView)((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the second slot.
		list.performItemClick(null, 1, 1);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("pick-card", pick.getStringExtra("com.misatra.tarot.mode"));

		// In the picker, "This Card Reversed" and then the Ace of Cups
		ExploreAct explore = start(ExploreAct.class, pick);
		// Item 0 toggles reversal, so the card clicked afterwards comes back reversed; the
		// picker's result intent is then handed to the slot screen as its activity result.
		explore.handleItemClick((HashMap)explore.items.get(0));
		for (Object item : explore.items)
			if ("12".equals(((HashMap)item).get("cardID")))
				explore.handleItemClick((HashMap)item);
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(explore).getResultIntent());
		assertEquals(12, act.reading.getSpread().getCardId(1));
		assertTrue(act.reading.getSpread().isReversed(1));
		// Taking card 12 for slot 1 removes it from the pool.
		assertFalse(act.reading.getPool().contains(12));
		idle(10);
		assertEquals("Ace of Cups (Reversed)", ((TextView)list.getChildAt(1).findViewById(ViewIds.explore_tag_line)).getText().toString());

		Intent other = new Intent().putExtra("com.misatra.tarot.slot", 1).putExtra("com.misatra.tarot.card", 13);
		// A second result for the same slot with card 13 puts 12 back into the pool and takes 13
		// out.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, other);
		assertTrue(act.reading.getPool().contains(12));
		assertFalse(act.reading.getPool().contains(13));
		// Draw from the menu carries the card chosen for slot 1 to the table.
		shadowOf(act).clickMenuItem(ViewIds.action_draw);
		Reading drawn = new Reading((HashMap)next(act, ReadingTableAct.class).getSerializableExtra("com.misatra.tarot.reading"));
		assertEquals(13, drawn.getSpread().getCardId(1));
	}

	@Test
	public void theMapAndTheJournalRecordGiveTheReadingBack() throws Exception {
		Reading reading = new Reading();
		reading.setSpread("Three-SPREAD");
		reading.data.put("reversals", true);
		reading.data.put("question", "How?");
		reading.getPack().shuffle();
		reading.getSpread().setCardId(reading.getPack().draw(), 2);
		reading.getSpread().setReversed(true, 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Sending the map through Java object streams checks that everything in it is Serializable
		// and survives a copy.
		new ObjectOutputStream(bytes).writeObject(reading.toMap());
		HashMap map = (HashMap)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		reading.save();
		// The record saved under the reading's originalDate is the second source; from both, the
		// spread, card, reversal, pool and data must come back.
		HashMap record = (HashMap)JournalManager.getInstance().loadEntries((Date)reading.data.get("originalDate")).get(0);
		for (HashMap saved : new HashMap[] { map, record }) {
			Reading back = new Reading(saved);
			assertEquals("Three-SPREAD", back.getSpread().getId());
			assertEquals(reading.getSpread().getCardId(2), back.getSpread().getCardId(2));
			assertTrue(back.getSpread().isReversed(2));
			assertEquals(reading.getPool(), back.getPool());
			assertEquals(Boolean.TRUE, back.data.get("reversals"));
			assertEquals("How?", back.data.get("question"));
		}
	}

	@Test
	public void thePackFollowsTheCardsToUse() {
		Deck deck = Deck.getInstance();
		assertEquals(deck.countAvailable(), new Reading().getPool().size());
		// The pool matches the available count; excluding majors leaves that count minus the size
		// of suit -1, so suit -1 holds the majors.
		assertEquals(deck.countAvailable() - deck.getSuitSize(-1), deck.getCardsExceptMajors().length);
		Prefs.majorsOnly = true;
		// With majorsOnly set, every pool card is in the same suit as the first card of suit -1.
		for (int card : new Reading().getPool())
			assertEquals(deck.suitOf(deck.getSuitCards(-1)[0]), deck.suitOf(card));
	}
}
