/*
 * Holds the app's settings in static fields backed by the default SharedPreferences, plus a static
 * card-to-slot mapping and a version-based prompt counter, and also serves as the settings screen
 * that hosts SettingsFragment. load or loadPreferences must run first, because every setter writes
 * through prefs; each setter updates its field and then applies the same value under a fixed key.
 * initSlots builds identity slot maps that addCard, mapCardToSlot and setSlot then change, and the
 * getters fall back to the given ID when the maps are missing or the ID is out of range.
 * saveCustomPhoto turns a picked image into a small square JPEG.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.misatra.util.DisplayUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

// All application settings preference setters and getters
public class Prefs extends Activity
{
	private static int slotCount;
	static int placedCount;
	private static int cardCount;
	/**
	 * Indexed by card ID in getSlotOfCard; entries are restored from "slot-N" preferences by
	 * addCard and overridden at 27 and 28 by applyDeckSlots.
	 */
	private static int[] slotOfCard;
	private static int[] cardOfSlot;
	private static SparseArray cardsBySlot;	// Multiple cards per slot
	private static boolean initialized;
	/**
	 * Slot indices in the order addCard registered them.
	 */
	private static ArrayList placedList;
	/**
	 * Null until loadPreferences first runs; every setter dereferences it.
	 */
	static SharedPreferences prefs;
	public static boolean reversals;
	public static boolean loaded;
	public static String cardStyle;
	public static String readingCloth;
	public static String defaultMeanings;
	public static boolean usagePrompts;
	public static boolean cardPrompts;
	public static int fontSize;
	public static boolean hasSinglePortion;
	public static boolean majorsOnly;
	public static int portionOf;
	public static int significator;
	public static int drawFrom;
	public static boolean skipShuffle;
	public static boolean faceUp;
	public static int cardOffset;
	public static int detailShows;
	public static int cardBack;
	public static int whichMeaning;
	public static int optionalCards;
	public static int speakerIndex;
	public static boolean reservedV;
	/**
	 * A stored -1 means first run; see loadPreferences.
	 */
	private static int savedVersion;
	/**
	 * Counts toward a one-time prompt; checkAppVersion keeps it within 0..30.
	 */
	private static int nagCount;
	public static int manWoman;
	static public String[] speakerNames = {"Narrator"};		// List of all speaker names


	/**
	 * Keys are lowercased with Locale.US here and in setLongPref, so mixed-case names share one
	 * key; absent keys read as 0.
	 */
	public static long getLongPref(String prefName)
	{
		return prefs.getLong(prefName.toLowerCase(Locale.US), 0);
	}


	public static ArrayList getPlacedList()
	{
		return placedList;
	}


	/**
	 * Resets both maps to identity: with numSlots 3, slotOfCard and cardOfSlot each become
	 * {0,1,2}, and no slot has a card list yet.
	 */
	public static void initSlots(int numSlots)
	{
		placedList = new ArrayList();
		cardsBySlot = new SparseArray();

		slotCount = numSlots;
		cardCount = slotCount;
		slotOfCard = new int[slotCount];
		for (int i = 0; i < slotCount; ++i)
			slotOfCard[i] = i;
		cardOfSlot = new int[cardCount];
		for (int i = 0; i < cardCount; ++i)
			cardOfSlot[i] = i;
		placedCount = 0;
	}


	/**
	 * Appends to the slot's card list only if addCard created one for slotID; otherwise only the
	 * array entry changes. The asserts run only when assertions are enabled.
	 */
	public static void mapCardToSlot(int cardID, int slotID)
	{
		assert cardID >= 0 && cardID < cardCount;
		assert slotID >= 0 && slotID < slotCount;
		cardOfSlot[cardID] = slotID;
		ArrayList cardsInSlot = (ArrayList) cardsBySlot.get(slotID);
		if (cardsInSlot != null)
			cardsInSlot.add(cardID);
	}


	/**
	 * Speaker names come from a comma-separated setting and otherwise stay {"Narrator"}. The
	 * Lenormand override needs slotOfCard already sized by initSlots.
	 */
	public static void load(Context context)
	{
		String names = TarotApp.getSetting("speakerNames");
		if (names != null && names.length() > 0)
			speakerNames = names.split(",");
		loadPreferences(context);
		Deck deck = Deck.getInstance();
		if (deck.isLenormand() && deck.getMaxSpreadSize() > 1)
			applyDeckSlots(deck);
	}


	public static void saveCustomPhoto(Context context, Uri uri)
	{
		// The first pass reads only the image bounds; if it fails, the size is treated as 1x1, so
		// scale stays 1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception | OutOfMemoryError ex) {
			opts.outHeight = opts.outWidth = 1;
		}

		int smallerDimension = DisplayUtil.photoSize;
		// Finds the largest integer sample size that keeps both sides at least photoSize: with
		// photoSize 200 and a 1000x800 image, divisor 4 gives 250x200 and 5 gives a height of 160,
		// so scale is 4.
		int scale = 1;
		while ((opts.outWidth / (scale + 1)) >= smallerDimension && (opts.outHeight / (scale + 1)) >= smallerDimension)
			++scale;
		BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
		sampleOpts.inSampleSize = scale;
		Bitmap bitmap = null;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in, null, sampleOpts);
		} catch (Exception | OutOfMemoryError ex) {
			bitmap = null;
		}

		if (bitmap != null)
		{
			int w, h;
			float scalef;
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			// Both branches give a square whose side is the shorter edge (w works out equal to h),
			// centered on the bitmap and scaled by photoSize/side; e.g. 250x200 gives a 200 side
			// cropped from x 25.
			if (height < width)
			{
				h = height;
				w = (h * smallerDimension) / smallerDimension;
				scalef = (float) smallerDimension / h;
			}
			else
			{
				w = width;
				h = (w * smallerDimension) / smallerDimension;
				scalef = (float) smallerDimension / w;
			}
			// Gives up on crops under 10 px or larger than the decoded bitmap.
			if (h < 10 || h > height || w < 10 || w > width)
				return;
			Matrix matrix = new Matrix();
			matrix.setScale(scalef, scalef);
			Bitmap cropped = null;
			try {
				cropped = Bitmap.createBitmap(bitmap, (width - w) / 2, (height - h) / 2, w, h, matrix, true);
			} catch (Exception | OutOfMemoryError ex) {
			}
			if (bitmap != null)
				bitmap.recycle();

			if (cropped != null)
			{
				FileOutputStream fos;
				fos = TarotApp.openOutput("user.jpg");
				if (fos != null)
				{
					try
					{
						// Writes a quality 40 JPEG to user.jpg; write and close errors are
						// dropped.
						cropped.compress(Bitmap.CompressFormat.JPEG, 40, fos);
						fos.close();
					}
					catch (Exception ex) { }
				}
			}
		}
	}


	// Slots 27 and 28 follow the man_woman preference
	public static void applyDeckSlots(Deck deck)
	{
		// Requires slotOfCard to have at least 29 entries; called from load and setManWoman.
		slotOfCard[27] = deck.getSpecialCardIndex(manWoman);
		slotOfCard[28] = deck.getFallbackCard(manWoman);
	}


	public static void setLongPref(String prefName, long prefValue)
	{
		// Skips the write when the stored value already matches, which includes writing 0 to an
		// absent key.
		if (prefValue != getLongPref(prefName))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(prefName.toLowerCase(Locale.US), prefValue);
			editor.apply();
		}
	}


	public static void setReversals(boolean useReversals)
	{
		reversals = useReversals;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("reversals", reversals);
		editor.apply();
	}


	public static void saveOptionalCards()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("optional_cards", optionalCards);
		editor.apply();
	}


	public static void setSlotCount(int numSlots)
	{
		slotCount = numSlots;
		assert slotCount >= 0 && slotCount <= cardCount;
	}


	public static void setSlot(int index, int card)
	{
		// Stored as "slot-N" so that addCard can restore it through loadSlot.
		slotOfCard[index] = card;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("slot-" + index, card);
		editor.apply();
	}


	// Load all preferences into the static fields
	public static void loadPreferences(Context context)
	{
		// The first call applies the XML defaults without overwriting existing values and creates
		// prefs; later calls reload the fields from that same prefs.
		if (initialized == false)
		{
			initialized = true;
			PreferenceManager.setDefaultValues(context, XmlResourceIds.preferences, false);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else if (prefs == null)
			return;

		reversals = prefs.getBoolean("reversals", false);
		loaded = true;
		significator = prefs.getInt("significator", -1);
		cardStyle = prefs.getString("card_style", AssetLoader.getDefaultId("DECK"));
		readingCloth = prefs.getString("reading_cloth", AssetLoader.getDefaultId("CLOTH"));
		defaultMeanings = prefs.getString("default_meanings", AssetLoader.getDefaultId("DESC"));
		usagePrompts = prefs.getBoolean("usage_prompts", true);
		cardPrompts = prefs.getBoolean("card_prompts", !TarotApp.isEnabled("noCardPrompts"));
		// List preferences are stored as strings and parsed here, so a non-numeric stored value
		// throws NumberFormatException; the setters write them back with "" + value to match.
		fontSize = Integer.valueOf(prefs.getString("font_size", "1"));
		String[] choices = context.getResources().getStringArray(PreferenceArrayIds.portion_of_preference);
		hasSinglePortion = choices.length <= 1;
		majorsOnly = prefs.getBoolean("majors_only", false);
		portionOf = Integer.valueOf(prefs.getString("portion_of", "1"));
		drawFrom = Integer.valueOf(prefs.getString("draw_from", "0"));
		skipShuffle = prefs.getBoolean("skip_shuffle", false);
		faceUp = prefs.getBoolean("face_up", false);
		cardOffset = 0;	// Not saved
		detailShows = Integer.valueOf(prefs.getString("detail_shows", "0"));
		cardBack = prefs.getInt("card_back", 0);
		whichMeaning = Integer.valueOf(prefs.getString("which_meaning", "3"));
		optionalCards = prefs.getInt("optional_cards", 0);
		speakerIndex = 0;
		reservedV = false;
		manWoman = Integer.valueOf(prefs.getString("man_woman", "0"));
		savedVersion = prefs.getInt("current_version", -1);
		nagCount = prefs.getInt("nag_count", 0);
		// On first run, version 0 and nag count 0 are written; checkAppVersion later sees that the
		// real versionCode differs and resets the count once more.
		if (savedVersion < 0)
		{	// First run, so no version saved yet
			savedVersion = 0;
			nagCount = 0;
			saveVersionAndNag();
			// The settings screen shows the card prompts default, which follows noCardPrompts
			setCardPrompts(cardPrompts);
			// Initial reversals setting comes from the app settings
			String allowReversals = TarotApp.getSetting("allowReversals");
			if (allowReversals != null && (allowReversals.equals("true") || allowReversals.equals("1")))
				setReversals(true);
		}
	}


	public static void setCardStyle(String style)
	{
		cardStyle = style;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("card_style", cardStyle);
		editor.apply();
	}


	public static void setMajorsOnly(boolean majorsArcanaOnly)
	{
		majorsOnly = majorsArcanaOnly;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("majors_only", majorsOnly);
		editor.apply();
	}


	/**
	 * Registers a slot with a one-card list under the same index and restores its persisted
	 * mapping, which defaults to the index itself.
	 */
	public static void addCard(int index)
	{
		placedList.add(index);
		ArrayList cardList = new ArrayList();
		cardList.add(index);
		cardsBySlot.put(index, cardList);
		slotOfCard[index] = loadSlot(index);
		placedCount += 1;
	}


	public static void setReadingCloth(String resID)
	{
		readingCloth = resID;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("reading_cloth", readingCloth);
		editor.apply();
	}


	public static void setFaceUp(boolean up)
	{
		faceUp = up;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("face_up", faceUp);
		editor.apply();
	}


	/**
	 * Returns true once per app version, when the count is in 20..29, then moves the count to 30
	 * so later calls return false.
	 */
	public static boolean advanceNagIfDue()
	{
		checkAppVersion();

		if (nagCount >= 20 && nagCount < 30)
		{
			nagCount = 30;
			saveVersionAndNag();
			return true;
		}

		return false;
	}


	/**
	 * Returns cardID unchanged before initSlots, or when it is outside 0..slotCount-1.
	 */
	public static int getSlotOfCard(int cardID)
	{
		if (slotOfCard == null || cardID < 0 || cardID >= slotCount)
			return cardID;
		return slotOfCard[cardID];
	}


	public static void setDefaultMeanings(String src)
	{
		defaultMeanings = src;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("default_meanings", defaultMeanings);
		editor.apply();
	}


	public static void setSkipShuffle(boolean doSkip)
	{
		skipShuffle = doSkip;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("skip_shuffle", skipShuffle);
		editor.apply();
	}


	/**
	 * Returns slotID unchanged before initSlots, or when it is outside 0..cardCount-1.
	 */
	public static int getCardOfSlot(int slotID)
	{
		if (cardOfSlot == null || slotID < 0 || slotID >= cardCount)
			return slotID;
		return cardOfSlot[slotID];
	}


	public static void setUsagePrompts(boolean show)
	{
		usagePrompts = show;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("usage_prompts", usagePrompts);
		editor.apply();
	}


	/**
	 * Null for a slot that addCard never registered.
	 */
	public static ArrayList getCardsInSlot(int slotID)
	{
		return (ArrayList) cardsBySlot.get(slotID);
	}


	public static void setCardPrompts(boolean show)
	{
		cardPrompts = show;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("card_prompts", cardPrompts);
		editor.apply();
	}


	public static int loadSlot(int slot)
	{
		return prefs.getInt("slot-" + slot, slot);
	}


	/**
	 * A failed version lookup counts as version 0. It writes only when something changed: a new
	 * version resets the count to 0, negatives rise to 0, and counts above 30 drop to 30.
	 */
	private static void checkAppVersion()
	{
		// Update app version and keep the nag count in range
		int version = 0;
		try
		{
			PackageManager manager = TarotApp.getAppContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(TarotApp.getAppContext().getPackageName(), 0);
			version = info.versionCode;
		}
		catch (Exception ex) {}

		if (version != savedVersion)
		{	// New app version, reset nag count and write new version
			savedVersion = version;
			nagCount = 0;
		}
		else if (nagCount < 0)
			nagCount = 0;
		else if (nagCount <= 30)
			return;	// Nothing to save
		else
			nagCount = 30;	// Cap it
		saveVersionAndNag();
	}


	/**
	 * Adds 1, or 2 for a review nag, only while the count is below 20, so it can reach 21; e.g. 19
	 * with reviewNag becomes 21, which advanceNagIfDue still accepts.
	 */
	public static void incrementNag(boolean reviewNag)
	{
		checkAppVersion();

		if (nagCount < 20)
		{
			nagCount += 1;
			if (reviewNag)
				nagCount += 1;
			saveVersionAndNag();
		}
	}


	private static void saveVersionAndNag()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("current_version", savedVersion);
		editor.putInt("nag_count", nagCount);
		editor.apply();
	}


	public static void setSignificator(int cardID)
	{
		significator = cardID;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("significator", significator);
		editor.apply();
	}


	/**
	 * Accepts only 0..2 and only a real change; returns whether the size changed.
	 */
	public static boolean setFontSize(int font_size)
	{
		if (fontSize != font_size && font_size >= 0 && font_size <= 2)
		{
			fontSize = font_size;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("font_size", "" + fontSize);
			editor.apply();
			return true;
		}
		return false;
	}


	public static void setCardBack(int cardID)
	{
		cardBack = cardID;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("card_back", cardBack);
		editor.apply();
	}


	public static void setPortionOf(int portion_of)
	{
		portionOf = portion_of;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("portion_of", "" + portionOf);
		editor.apply();
	}


	public static void setManWoman(int which)
	{
		manWoman = which;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("man_woman", "" + manWoman);
		editor.apply();
		// Reapplies slots 27 and 28 for the current deck, whether or not it is Lenormand.
		applyDeckSlots(Deck.getInstance());
	}


	public static void setDrawFrom(int draw_from)
	{
		drawFrom = draw_from;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("draw_from", "" + drawFrom);
		editor.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Display the fragment as the main content.
		setContentView(LayoutIds.prefs);
		// Hosts SettingsFragment inside the prefs layout's container view.
		getFragmentManager().beginTransaction().add(ViewIds.container, new SettingsFragment()).commit();

		// Custom action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Preferences");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(MiscResourceIds.plain, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
