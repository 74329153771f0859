/*
 * Tests the Explore list and the screens it opens. start launches an activity with at most one
 * string extra and idles the main looper. click finds a row by its title and clicks it at its list
 * position, and entries gathers the AssetLoader entries of one kind with the default first. The
 * tests compare started intents, Prefs values and action bar titles, and send touches made by hand
 * to views for taps and swipes.
 */
package com.misatra.tarot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misatra.util.HtmlTokenizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> c, String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extra != null)
			intent.putExtra(extra, value);
		// setup takes the activity through create, start and resume; the posted work is then idled
		// away.
		T act = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return act;
	}

	private static View content(Activity act) {
		// The first child of android.R.id.content is the view the activity set as its content.
		return ((ViewGroup)act.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ArrayList<String> titles(ExploreAct act) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < act.adapter.getCount(); i++)
			titles.add((String)((HashMap)act.adapter.getItem(i)).get("title"));
		return titles;
	}

	// Clicks the Explore row of that title as the list does and returns what it started.
	private static Intent click(ExploreAct act, String title) {
		int pos = titles(act).indexOf(title);
		assertTrue(title, pos >= 0);
		ListView list = (ListView)content(act);
		// The list position is the adapter index plus one, because row 0 of the ListView is the
		// search field that the gateway test reads with getView(0).
		list.performItemClick(null, pos + 1, list.getAdapter().getItemId(pos + 1));
		// The intent the click started, taken from the shadow's queue of started activities.
		return shadowOf(act).getNextStartedActivity();
	}

	// The entries of a kind, the default first
	private static ArrayList<HashMap> entries(String kind) {
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		for (Object i : AssetLoader.getItemsOfKind(kind)) {
			HashMap e = (HashMap)AssetLoader.getEntries().get((Integer)i);
			// The default id is inserted at index 0 and every other entry at the end: A, then the
			// default D, then B gives [D, A, B].
			list.add(e.get("id").equals(AssetLoader.getDefaultId(kind)) ? 0 : list.size(), e);
		}
		return list;
	}

	private static String title(HashMap entry) {
		return (String)entry.get("title");
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// One MotionEvent at the current time with a meta state of 0, recycled after dispatch.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private static void swipe(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// A midpoint move between the down and the up lets the view see a drag as well as the end
		// point.
		touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	@Test
	public void gatewayListsEverythingAndTheSearchNarrowsIt() {
		ExploreAct act = start(ExploreAct.class, null, null);
		ArrayList<String> titles = titles(act);
		for (String t : new String[] { "About This Deck", "Cards", "Spreads", "Reading Cloths", "The Plain Tarot",
				"Reading Tips", "Using This App", "Catalog of Decks" })
			assertTrue(t, titles.contains(t));
		// Every spread, every cloth and every card of the deck must also be listed.
		for (String kind : new String[] { "SPREAD", "CLOTH" })
			for (HashMap e : entries(kind))
				assertTrue(titles.contains(title(e)));
		Deck deck = Deck.getInstance();
		for (int card : deck.getDeckOrder())
			assertTrue(titles.contains(deck.getCardTitle(card)));

		// Adapter row 0 is an EditText. Typing into it filters the list at once, since the next
		// read needs no idling.
		EditText search = (EditText)((ListView)content(act)).getAdapter().getView(0, null, null);
		search.setText("CUPS");
		titles = titles(act);
		assertTrue(titles.contains("Cards") && titles.contains("Ace of Cups"));
		// "CUPS" must keep the Cards section and Ace of Cups while dropping Spreads, The Fool and
		// the default cloth, so case does not matter.
		assertFalse(titles.contains("Spreads") || titles.contains("The Fool") || titles.contains(title(entries("CLOTH").get(0))));
		search.setText("");
		assertTrue(titles(act).contains(title(entries("CLOTH").get(0))));
	}

	@Test
	public void eachKindOfRowOpensItsScreen() {
		ExploreAct act = start(ExploreAct.class, null, null);
		// Each section row starts its own screen class, or carries a mode, an asset id or a market
		// link as data.
		assertEquals(AboutAct.class.getName(), click(act, "About This Deck").getComponent().getClassName());
		assertEquals(PickACardAct.class.getName(), click(act, "Cards").getComponent().getClassName());
		assertEquals(PickAClothAct.class.getName(), click(act, "Reading Cloths").getComponent().getClassName());
		assertEquals("spreads", click(act, "Spreads").getStringExtra("com.misatra.tarot.mode"));
		assertEquals("Manual-BOOK", click(act, "Using This App").getStringExtra("com.misatra.tarot.assetid"));
		assertTrue(click(act, "Catalog of Decks").getData().toString().startsWith("market:"));
		// Index 1 of entries is a spread or cloth that is not the default; its id must travel in
		// the intent's extra.
		HashMap spread = entries("SPREAD").get(1), cloth = entries("CLOTH").get(1);
		assertEquals(spread.get("id"), click(act, title(spread)).getStringExtra("com.misatra.tarot.spread"));
		assertEquals(cloth.get("id"), click(act, title(cloth)).getStringExtra("com.misatra.tarot.cloth"));
		// The fourth card in deck order must open the card detail with offset 3.
		Intent card = click(act, Deck.getInstance().getCardTitle(Deck.getInstance().getDeckOrder()[3]));
		assertEquals(CardDetailAct.class.getName(), card.getComponent().getClassName());
		assertEquals(3, card.getIntExtra("com.misatra.tarot.offset", -1));

		AboutAct about = start(AboutAct.class, "com.misatra.tarot.mode", "about");
		assertEquals("Tarot", about.deckPath);
		new BuyClickListener(about).onClick(null);
		assertTrue(shadowOf(about).getNextStartedActivity().getData().toString().contains("/Tarot/buy.html"));
	}

	@Test
	public void pickingADeckMeaningsOrClothSetsThePreference() throws Exception {
		// These statics outlive the test and feed AssetLoader.getDefaultId, so they are put back.
		String style = Prefs.cardStyle, meanings = Prefs.defaultMeanings, cloth = Prefs.readingCloth;
		// In wisdom mode, picking a meanings entry sets defaultMeanings and finishes the activity;
		// deck mode sets cardStyle.
		ExploreAct act = start(ExploreAct.class, "com.misatra.tarot.mode", "wisdom");
		HashMap desc = entries("DESC").get(1);
		click(act, title(desc));
		assertEquals(desc.get("id"), Prefs.defaultMeanings);
		assertTrue(act.isFinishing());
		act = start(ExploreAct.class, "com.misatra.tarot.mode", "deck");
		HashMap deck = entries("DECK").get(1);
		click(act, title(deck));
		assertEquals(deck.get("id"), Prefs.cardStyle);

		PickAClothAct cloths = start(PickAClothAct.class, "com.misatra.tarot.mode", "pick");
		// The cloth rows sit in a LinearLayout, the first child of the content view, and each
		// row's tag is its cloth id.
		LinearLayout rows = (LinearLayout)((ViewGroup)content(cloths)).getChildAt(0);
		rows.getChildAt(1).performClick();
		assertEquals(rows.getChildAt(1).getTag(), Prefs.readingCloth);
		rows = (LinearLayout)((ViewGroup)content(cloths)).getChildAt(0);
		// Only the selected row shows an image in its third child; the first row now has none.
		assertNotNull(((ImageView)((ViewGroup)rows.getChildAt(1)).getChildAt(2)).getDrawable());
		assertNull(((ImageView)((ViewGroup)rows.getChildAt(0)).getChildAt(2)).getDrawable());
		// The default action sets the reading cloth back to the first row's tag.
		cloths.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_default));
		assertEquals(rows.getChildAt(0).getTag(), Prefs.readingCloth);

		// A photo from the picker becomes user.jpg and the reading cloth.
		cloths.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_user));
		Intent pick = shadowOf(cloths).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 300 by 200 PNG is served for a content URI through the shadow content resolver, and
		// the picker's result returns that URI.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://photos/1");
		shadowOf(cloths.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(cloths).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(cloths.getFileStreamPath("user.jpg").exists());
		assertEquals(ClothView.USER_CLOTH, Prefs.readingCloth);
		Prefs.setCardStyle(style);
		Prefs.setDefaultMeanings(meanings);
		Prefs.setReadingCloth(cloth);
	}

	@Test
	public void cardBrowserSearchesAndSorts() throws Exception {
		PickACardAct act = start(PickACardAct.class, null, null);
		// With no search, the adapter's list equals defaultIds.
		assertEquals(act.defaultIds, act.adapter.filtered);
		// Menu item 1 sorts by title; the loop checks that no title comes before the one above it,
		// ignoring case.
		act.onOptionsItemSelected(new RoboMenuItem(1));
		String first = null;
		for (int i = 0; i < act.adapter.getCount(); i++) {
			String title = (String)((HashMap)act.adapter.getItem(i)).get("title");
			assertTrue(first == null || first.compareToIgnoreCase(title) <= 0);
			first = title;
		}
		LinearLayout layout = (LinearLayout)content(act);
		((EditText)layout.getChildAt(0)).setText("cups");
		// The card filter finishes later, so the test waits up to about two seconds, in 20 ms
		// sleeps with idling between, for the count to change.
		for (int i = 0; i < 100 && act.adapter.getCount() == act.defaultIds.size(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(act.adapter.getCount() > 0 && act.adapter.getCount() < act.defaultIds.size());
		for (int i = 0; i < act.adapter.getCount(); i++)
			assertTrue(((String)((HashMap)act.adapter.getItem(i)).get("title")).contains("Cups"));
		GridView grid = (GridView)layout.getChildAt(1);
		// Clicking grid position 1 must pass offset 1 and an index array whose entry 1 is that
		// item's id.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra("com.misatra.tarot.offset", -1));
		assertEquals(act.adapter.getItemId(1), detail.getIntArrayExtra("com.misatra.tarot.index")[1]);

		// An empty search shows deck order, and the sort mode says so
		((EditText)layout.getChildAt(0)).setText("");
		assertEquals(0, act.mode);
	}

	@Test
	public void swipesOnTheClothDetailChangeTheClothAndDealCards() {
		ArrayList<HashMap> cloths = entries("CLOTH");
		ClothDetailAct act = start(ClothDetailAct.class, "com.misatra.tarot.cloth", (String)cloths.get(0).get("id"));
		View root = act.findViewById(ViewIds.rootview);
		// A swipe of 150 to the right with 5 of drift moves to the next cloth, and the same swipe
		// to the left comes back.
		swipe(root, 100, 200, 250, 195);
		assertEquals(title(cloths.get(1)), act.getActionBar().getTitle());
		swipe(root, 250, 200, 100, 205);
		assertEquals(title(cloths.get(0)), act.getActionBar().getTitle());
		// Upward with a leftward drift: dealt, not shifted.
		swipe(root, 150, 300, 120, 150);
		assertEquals(title(cloths.get(0)), act.getActionBar().getTitle());
		ImageView card = (ImageView)act.findViewById(ViewIds.card1);
		assertNotNull(card.getDrawable());
		assertTrue(card.getAnimation() instanceof PathAnimation);

		// From the user's photo a step forward goes to the first cloth, a step back to the last
		ArrayList listed = AssetLoader.getItemsOfKind("CLOTH");
		// Runs with delta -1 and then 1, each time starting from the user photo's id.
		for (int delta = -1; delta <= 1; delta += 2) {
			act.clothId = "User-CLOTH";
			act.shiftCloth(delta);
			// listed holds entry indexes, which are mapped back through getEntries for the
			// comparison.
			int at = (Integer)listed.get(delta > 0 ? 0 : listed.size() - 1);
			assertEquals(AssetLoader.getEntries().get(at), AssetLoader.getEntry(act.clothId));
		}
	}

	// A slot's description "@n" stands for the description of slot n
	@Test
	public void aSlotDescriptionMayReferToAnotherSlots() {
		Spread spread = new Spread();
		// The text has a SPREAD-DESCRIPTION header with two slots, then a slot heading before each
		// slot's HTML, and a FOOTER heading that closes the last slot.
		spread.loadDescription(new HtmlTokenizer("<h2>SPREAD-DESCRIPTION\nTITLE=\"Two\"\nTAG-LINE=\"T\"\nAUTHOR=\"A\"\nSLOTS=2\n</h2>\n"
				+ "<h2>SLOT=0 TITLE=\"A\" X=0 Y=0 ANGLE=0</h2>\n<p>First</p>\n<h2>SLOT=1 TITLE=\"B\" X=1 Y=0 ANGLE=0</h2>\n@0\n<h2>FOOTER</h2>"));
		spread.addSlot();
		spread.addSlot();
		assertTrue(spread.getDescription(0).contains("First"));
		// The "@0" under slot 1 must give exactly slot 0's description.
		assertEquals(spread.getDescription(0), spread.getDescription(1));
	}

	private static int fill(View slot) {
		// A slot's fill is the paint colour of the ShapeDrawable in layer 0 of its background.
		return ((ShapeDrawable)((LayerDrawable)slot.getBackground()).getDrawable(0)).getPaint().getColor();
	}

	@Test
	public void spreadDetailTapShowsASlotAndASwipeTheNext() {
		SpreadDetailAct act = start(SpreadDetailAct.class, "com.misatra.tarot.spread", "Three-SPREAD");
		idle();
		LinearLayout layout = (LinearLayout)content(act);
		View slot1 = act.cardLayer.findViewById(101), slot2 = act.cardLayer.findViewById(102);
		// The centre of slot 1 in the content layout's coordinates: the card layer's offset plus
		// the slot's centre within it.
		float x = act.cardLayer.getLeft() + slot1.getLeft() + slot1.getWidth() / 2f;
		float y = act.cardLayer.getTop() + slot1.getTop() + slot1.getHeight() / 2f;
		touch(layout, MotionEvent.ACTION_DOWN, x, y);
		touch(layout, MotionEvent.ACTION_UP, x, y);
		// A tap on a slot gives it a fill other than opaque white.
		assertNotEquals(0xffffffff, fill(slot1));
		// A leftward swipe of 150 moves the highlight to the next slot, and slot 1 goes back to
		// white.
		swipe(layout, 250, 300, 100, 300);
		assertEquals(0xffffffff, fill(slot1));
		assertNotEquals(0xffffffff, fill(slot2));
	}
}
