/*
 * Exercises the journal list and entry screens against a real journal.dat in the app's files
 * directory. Readings are written through Reading.save, and the list and detail activities are
 * built with Robolectric. waitFor alternates idling the main looper with short sleeps so
 * background loads and filters can finish. freshIndex drops the JournalManager singleton, so the
 * next getInstance rebuilds its index from the file. Touches are synthesized as MotionEvents on
 * the detail container, and the container's rowTops and rows say where each row is drawn.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalTest {

	// The index rebuilt from journal.dat, as at the next start
	static void freshIndex() throws Exception {
		FreshTarotApp.clear(JournalManager.class, "instance", null);
	}

	// Saves a Three Cards reading as the table does
	static Reading save(String question, String journal, int... cards) throws Exception {
		// The few milliseconds of sleep keep each saved reading's originalDate distinct; the tests
		// look entries up by that date and expect the list to be ordered by it.
		Thread.sleep(3);
		Reading reading = new Reading();
		reading.setSpread("Three-SPREAD");
		for (int i = 0; i < cards.length; i++) {
			// Card i goes into slot i and is turned face up.
			reading.getSpread().setCardId(cards[i], i);
			reading.getSpread().setShowing(true, i);
		}
		reading.data.put("question", question);
		reading.data.put("journalText", journal);
		reading.save();
		return reading;
	}

	// Lets the main looper and the background tasks run until done
	static void waitFor(BooleanSupplier done) throws Exception {
		// At most 1000 rounds of about 5 ms each, roughly five seconds, before the final assert
		// reports the wait as failed.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	static JournalAct openList() throws Exception {
		JournalAct act = Robolectric.buildActivity(JournalAct.class).setup().get();
		// Waits until the manager's trimming flag clears, so the adapter is not read in the middle
		// of an update.
		waitFor(() -> !JournalManager.getInstance().trimming);
		return act;
	}

	static ListView list(JournalAct act) {
		// The activity's content view holds the ListView as its first child.
		return (ListView) act.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
	}

	static String titles(JournalAct act) {
		String s = "";
		for (int i = 0; i < act.adapter.getCount(); i++)
			s += ((TextView) act.adapter.getView(i, null, list(act)).findViewById(ViewIds.explore_title)).getText() + ";";
		return s;
	}

	static JournalDetailAct openEntry(Intent intent) throws Exception {
		JournalDetailAct detail = Robolectric.buildActivity(JournalDetailAct.class, intent).setup().get();
		// The entry is ready once layout has given the container a width and no load task is
		// pending.
		waitFor(() -> detail.contentWidth > 0 && detail.loadTask == null);
		return detail;
	}

	static String shownText(JournalDetailAct detail) {
		String s = "";
		for (int i = 0; i < detail.container.getChildCount(); i++)
			if (detail.container.getChildAt(i) instanceof TextView)
				s += ((TextView) detail.container.getChildAt(i)).getText() + "\n";
		return s;
	}

	static int rowIndex(JournalDetailAct detail, String kind, Object value) {
		for (int i = 0; i < detail.rows.size(); i++) {
			HashMap row = (HashMap) detail.rows.get(i);
			// A null value matches any row of the given kind; the method returns -1 when no row
			// matches.
			if (kind.equals(row.get("kind")) && (value == null || value.equals(row.get("value"))))
				return i;
		}
		return -1;
	}

	static void touch(View v, int action, float y, long down, long at) {
		// x is fixed at 50; down is when the gesture started and at is when this event happens.
		MotionEvent e = MotionEvent.obtain(down, at, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, y, t, t);
		// A down and an up 20 ms apart at the same point make a tap, not a drag.
		touch(v, MotionEvent.ACTION_UP, y, t, t + 20);
	}

	static void confirm() {
		// Idles first so the dialog is shown, presses its positive button, then idles again so the
		// confirmed work runs.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedReadingsAreListedNewestFirstAndTheSearchNarrowsThem() throws Exception {
		Reading later = new Reading();
		// This reading has no question and an originalDate 7 hours ago. Its title therefore falls
		// back to the journal text, and it sorts last because its date is the oldest.
		later.data.put("originalDate", new Date(System.currentTimeMillis() - 7 * 3600000L));
		later.data.put("journalText", "A note");
		later.save();
		save("Love?", "dreams", 0, 1, 2);
		save("Work?", null, 3, 4, 5);
		JournalAct act = openList();
		// An entry written more than 6 hours after its first date is marked "+"
		assertEquals("Work?;Love?;+A note;", titles(act));

		EditText search = (EditText) list(act).getAdapter().getView(0, null, list(act));
		// The search ignores case and matches journal text: "DREAM" finds the entry whose journal
		// says "dreams".
		search.setText("DREAM");
		waitFor(() -> act.adapter.getCount() == 1);
		assertEquals("Love?;", titles(act));
		// The search also matches card titles; card 4 appears only in the "Work?" reading.
		search.setText(Deck.getInstance().getCardTitle(4));
		waitFor(() -> titles(act).equals("Work?;"));
		search.setText("");
		waitFor(() -> act.adapter.getCount() == 3);
	}

	@Test
	public void aRowOpensItsEntryWhoseSpreadAndCardsOpenTheirScreens() throws Exception {
		save("Love?", "dreams", 0, 1, 2);
		JournalAct act = openList();
		// Position 1 is the first entry, because position 0 is the search field.
		list(act).performItemClick(null, 1, list(act).getItemIdAtPosition(1));
		Intent intent = shadowOf(act).getNextStartedActivity();
		JournalDetailAct detail = openEntry(intent);
		String text = shownText(detail);
		assertTrue(text, text.startsWith("Question: Love?\nDate: "));
		assertTrue(text, text.contains("Spread: Three Cards\n"));
		assertTrue(text, text.endsWith("Journal: dreams\n"));
		// Cards take consecutive rows, so the third card sits two rows below the first.
		assertEquals(rowIndex(detail, "card", 0) + 2, rowIndex(detail, "card", 2));

		int spread = rowIndex(detail, "reading", null);
		// rowTops holds each row's top in content coordinates; 20 px below it lands inside the
		// spread row, and tapping that row opens the reading table with the reading's map.
		tap(detail.container, (Integer) detail.rowTops.get(spread) + 20);
		Intent table = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReadingTableAct.class.getName(), table.getComponent().getClassName());
		assertEquals("Love?", ((HashMap) table.getSerializableExtra("com.misatra.tarot.reading")).get("question"));

		// A drag up scrolls the rows, and a tap then finds the row under the finger
		long t = SystemClock.uptimeMillis();
		touch(detail.container, MotionEvent.ACTION_DOWN, 300, t, t);
		touch(detail.container, MotionEvent.ACTION_MOVE, 200, t, t + 20);
		touch(detail.container, MotionEvent.ACTION_MOVE, 150, t, t + 40);
		touch(detail.container, MotionEvent.ACTION_MOVE, 150, t, t + 380);
		touch(detail.container, MotionEvent.ACTION_UP, 150, t, t + 400);
		waitFor(() -> detail.loadTask == null);
		// The moves total 150 px up (from 300 to 150), and the finger then rests 340 ms before
		// lifting, so no fling adds distance and the scroll ends at exactly 150.
		assertEquals(150, detail.container.getScrollY());
		int card = rowIndex(detail, "card", 1);
		// After scrolling, a row's screen y is its top minus the scroll, hence the -150.
		tap(detail.container, (Integer) detail.rowTops.get(card) + 20 - 150);
		Intent cardDetail = shadowOf(detail).getNextStartedActivity();
		assertEquals(CardDetailAct.class.getName(), cardDetail.getComponent().getClassName());
		assertEquals(1, cardDetail.getIntExtra("com.misatra.tarot.slot", -1));
		// A quick flick down carries the rows back past the 100 px dragged
		t = SystemClock.uptimeMillis();
		touch(detail.container, MotionEvent.ACTION_DOWN, 100, t, t);
		touch(detail.container, MotionEvent.ACTION_MOVE, 200, t, t + 10);
		touch(detail.container, MotionEvent.ACTION_UP, 200, t, t + 20);
		waitFor(() -> detail.loadTask == null);
		// Dragging 100 px down from 150 would leave 50; the fling's speed covers the rest, and the
		// scroll stops at the top, 0.
		assertEquals(0, detail.container.getScrollY());
	}

	@Test
	public void entriesDeletedFromTheListAndFromTheEntryStayDeletedAfterARestart() throws Exception {
		Reading kept = save("Kept?", null, 0);
		save("Entry?", null, 1);
		save("Row?", null, 2);
		JournalAct act = openList();
		EditText search = (EditText) list(act).getAdapter().getView(0, null, list(act));
		search.setText("row");
		waitFor(() -> act.adapter.getCount() == 1);
		// The row's accessory button asks before deleting, and confirm accepts.
		act.adapter.getView(0, null, list(act)).findViewById(ViewIds.explore_accesory).performClick();
		confirm();
		assertEquals("", titles(act));	// as the search still says
		search.setText("");
		waitFor(() -> act.adapter.getCount() == 2);
		// Newest first: "Entry?" was saved after "Kept?".
		assertEquals("Entry?;Kept?;", titles(act));

		list(act).performItemClick(null, 1, list(act).getItemIdAtPosition(1));
		JournalDetailAct detail = openEntry(shadowOf(act).getNextStartedActivity());
		// Deleting from the entry closes it and also updates the list that is still open.
		detail.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_delete));
		confirm();
		assertTrue(detail.isFinishing());
		assertEquals("Kept?;", titles(act));

		freshIndex();
		ArrayList entries = JournalManager.getInstance().getEntries();
		assertEquals(1, entries.size());
		// After the index is rebuilt from the file, the surviving record is identified by its
		// originalDate.
		assertEquals(kept.data.get("originalDate"), ((HashMap) entries.get(0)).get("originalDate"));
	}

	@Test
	public void anAdditionalCommentIsARowOfTheSameEntryAndACutShortOrUnwrittenReadingIsSkipped() throws Exception {
		Reading reading = save("Love?", null, 0, 1, 2);
		JournalAct act = openList();
		Date date = (Date) reading.data.get("originalDate");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailAct.class);
		// Opened by date, the detail screen loads every record stored under that date.
		JournalDetailAct detail = openEntry(intent.putExtra("com.misatra.tarot.date", date));
		detail.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_comments));
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("additional", edit.getStringExtra("com.misatra.tarot.key"));
		Thread.sleep(3);
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, new Intent()
				.putExtra("com.misatra.tarot.key", "additional").putExtra("com.misatra.tarot.text", "Later"));
		// The comment is saved as a second record under the same date; the entry reloads and shows
		// that record's journal text last.
		waitFor(() -> detail.loadTask == null);
		assertTrue(shownText(detail).endsWith("Journal: Later\n"));
		assertEquals(1, JournalManager.getInstance().getEntries().size());
		assertEquals(2, JournalManager.getInstance().loadEntries(date).size());
		// The list's search finds the comment
		((EditText) list(act).getAdapter().getView(0, null, list(act))).setText("later");
		waitFor(() -> act.adapter.filtering);
		assertEquals(1, act.adapter.getCount());

		// A reading whose bytes were cut short is left out after a restart, the rest stays
		save("Cut?", null, 3);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "journal.dat");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Dropping the file's last 10 bytes truncates the record written last, which is
			// "Cut?".
			raf.setLength(raf.length() - 10);
		}
		freshIndex();
		// After the rebuild only the "Love?" entry remains, still with both of its records.
		assertEquals(date, ((HashMap) JournalManager.getInstance().getEntries().get(0)).get("originalDate"));
		assertEquals(1, JournalManager.getInstance().getEntries().size());
		assertEquals(2, JournalManager.getInstance().loadEntries(date).size());

		// A reading the file cannot take is not indexed
		assertTrue(file.delete() && file.mkdir());
		Reading lost = save("Lost?", null, 4);
		assertEquals(1, JournalManager.getInstance().getEntries().size());
		assertEquals(null, JournalManager.getInstance().loadEntries((Date) lost.data.get("originalDate")));
	}

	@Test
	public void aReadingAloneIsReadOnlySpreadInfoThatShares() throws Exception {
		Reading reading = save("Love?", "dreams", 0, 1, 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDetailAct.class);
		// Opened with a reading map instead of a date, the entry offers only share, with no
		// comments or delete.
		JournalDetailAct detail = openEntry(intent.putExtra("com.misatra.tarot.reading", reading.toMap()));
		Menu menu = new PopupMenu(detail, detail.container).getMenu();
		detail.onCreateOptionsMenu(menu);
		detail.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(ViewIds.action_comments).isVisible());
		assertFalse(menu.findItem(ViewIds.action_delete).isVisible());
		assertTrue(menu.findItem(ViewIds.action_share).isVisible());

		tap(detail.container, (Integer) detail.rowTops.get(rowIndex(detail, "reading", null)) + 20);
		// For such an entry, tapping the spread row starts nothing.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		detail.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_share));
		// Share starts a chooser whose EXTRA_INTENT is the SEND intent, carrying the text body and
		// an attached stream.
		Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Question: Love?") && body.contains("Journal: dreams"));
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM) != null);

		// A face-down card is not called upright, and a reading kept without the reversals flag shares
		reading.data.put("reversals", true);
		reading.getSpread().setShowing(false, 2);
		JournalDetailAct.shareReading(detail, null, reading);
		mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// With reversals on, a face-up card that is not reversed reads "(Upright)", while the
		// face-down slot reads "Not Revealed" with no orientation after it.
		assertTrue(body, body.contains("(Upright)") && body.contains("Not Revealed") && !body.contains("Revealed ("));
		reading.data.remove("reversals");
		// Without the reversals key, sharing still builds the intent and starts it.
		JournalDetailAct.shareReading(detail, null, reading);
		assertTrue(shadowOf(detail).getNextStartedActivity() != null);
	}
}
