/*
 * Drives the book reader on the Manual-BOOK asset. Each test opens the activity with that asset
 * id, then turns the pager, follows contents entries and links, or changes the font size. It
 * checks the Bookmark of the current page against the text the shown page view carries as its
 * content description. Each step idles the main looper so the reader's posted work is done before
 * the asserts.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.misatra.text.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

	private static ActivityController<BookReaderAct> open(String id) {
		Prefs.setFontSize(1); // Prefs are static: every test starts from the medium size
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReaderAct.class)
				.putExtra("com.misatra.tarot.assetid", id);
		ActivityController<BookReaderAct> controller = Robolectric.buildActivity(BookReaderAct.class, intent).setup();
		// Idling lets the pages built by posted work exist before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	// The page view the pager shows
	private static View shown(BookReaderAct act) {
		for (int i = 0; i < act.pager.getChildCount(); i++) {
			View page = act.pager.getChildAt(i);
			// The shown page is the child whose left edge sits at the pager's scroll offset.
			if (page.getLeft() == act.pager.getScrollX())
				return page;
		}
		throw new AssertionError("no page shown");
	}

	private static String text(BookReaderAct act) {
		return shown(act).getContentDescription().toString();
	}

	// Moves the pager by step, as a swipe ends, and returns the number of the page then shown
	private static int turn(BookReaderAct act, int step) {
		// false jumps without the scroll animation, so the page change is complete once the looper
		// idles.
		act.pager.setCurrentItem(act.pager.getCurrentItem() + step, false);
		shadowOf(Looper.getMainLooper()).idle();
		return act.bookModel.getPageIndex(act.currentPage);
	}

	private static Bookmark copy(Bookmark mark) {
		// A new Bookmark built from the fields, so a later change to the object in currentPage
		// does not reach the saved one.
		return new Bookmark(mark.chapter, mark.offset);
	}

	@Test
	public void theManualOpensOnItsFirstPage() {
		BookReaderAct act = open("Manual-BOOK").get();
		assertEquals(new Bookmark(0, 0), act.currentPage);
		assertEquals(0, act.pager.getCurrentItem());
		// The adapter holds two items while the book has more than four pages, so the pager does
		// not hold one item per page.
		assertEquals(2, act.adapter.getCount());
		assertTrue(act.bookModel.getPageCount() > 4);
		assertTrue(text(act), text(act).startsWith("Getting Started\nThe Reading Table"));
	}

	@Test
	public void turningForwardAndBackReturnsToTheSamePageAlsoWhenRecreated() {
		ActivityController<BookReaderAct> controller = open("Manual-BOOK");
		BookReaderAct act = controller.get();
		String first = text(act);
		assertEquals(1, turn(act, 1));
		Bookmark second = copy(act.currentPage);
		String secondText = text(act);
		assertEquals(2, turn(act, 1));
		Bookmark third = copy(act.currentPage);	// a page within a chapter
		String thirdText = text(act);
		assertEquals(1, turn(act, -1));
		assertEquals(second, act.currentPage);
		assertEquals(secondText, text(act));
		assertEquals(2, turn(act, 1));

		// recreate destroys the activity and creates it anew; the reader must come back on the
		// third page with the same text.
		act = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(third, act.currentPage);
		assertEquals(thirdText, text(act));
		assertEquals(1, turn(act, -1));
		assertEquals(0, turn(act, -1));
		assertEquals(first, text(act));
		assertEquals(0, act.pager.getCurrentItem());
	}

	@Test
	public void theLastPageEndsThePager() {
		BookReaderAct act = open("Manual-BOOK").get();
		int last = act.bookModel.getPageCount() - 1;
		for (int page = 1; page <= last; page++)
			assertEquals(page, turn(act, 1));
		assertTrue(act.bookModel.isAtEnd(act.currentPage));
		assertEquals(2, act.adapter.getCount());
		// At the end the pager rests on its second item, and a further forward turn stays on the
		// last page.
		assertEquals(1, act.pager.getCurrentItem());
		assertEquals(last, turn(act, 1));
		assertTrue(text(act), text(act).startsWith("Settings"));
		assertEquals(last - 1, turn(act, -1));
	}

	@Test
	public void theContentsAndTheBooksLinksJumpToAChapter() {
		BookReaderAct act = open("Manual-BOOK").get();
		act.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_toc));
		AlertDialog contents = (AlertDialog) ShadowDialog.getLatestDialog();
		// The contents dialog lists six chapters; clicking entry 3 must open chapter 3 at offset
		// 0.
		assertEquals(6, contents.getListView().getAdapter().getCount());
		shadowOf(contents).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new Bookmark(3, 0), act.currentPage);
		assertTrue(text(act).startsWith("The Journal"));

		act.onLinkClicked("#contents");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new Bookmark(0, 0), act.currentPage);
		// A tap on the first link of the contents page ("Getting Started")
		View page = shown(act);
		// A point just inside the padding, near the start of the first text line, where the first
		// contents link lies.
		float x = page.getPaddingLeft() + 10, y = page.getPaddingTop() + 8;
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at the same spot make a tap on the page.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new Bookmark(1, 0), act.currentPage);
	}

	@Test
	public void aFontSizeChangeKeepsTheReaderOnTheSameText() {
		BookReaderAct act = open("Manual-BOOK").get();
		turn(act, 1);
		turn(act, 1);
		Bookmark before = copy(act.currentPage);
		// The page's first word, up to the first blank, must still be on the page after the font
		// grows.
		String firstWord = text(act).split("\\s")[0];
		int pages = act.bookModel.getPageCount();

		String beforeText = text(act);
		chooseSize(act, ViewIds.action_large);

		assertEquals(2, Prefs.fontSize);
		// Larger text needs more pages for the same book.
		assertTrue(act.bookModel.getPageCount() > pages);
		// In the new layout the old bookmark and the current one must fall on the same page.
		assertEquals(act.bookModel.getPageIndex(before), act.bookModel.getPageIndex(act.currentPage));
		assertTrue(text(act), text(act).contains(firstWord));

		// Back to medium: the same page again
		chooseSize(act, ViewIds.action_medium);
		assertEquals(before, act.currentPage);
		assertEquals(beforeText, text(act));
	}

	private static void chooseSize(BookReaderAct act, int size) {
		act.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_font));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's click listener directly with the chosen item, as a tap on that item
		// would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(size));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
