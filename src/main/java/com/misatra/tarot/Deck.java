/*
 * Loads a deck description file through AssetLoader and HtmlTokenizer, keeping suit boundaries,
 * card titles, sizes, colours and image file patterns. It then answers card-layout queries and
 * draws card faces and backs to bitmaps. loadDeck reads the file in a fixed order: header,
 * description keywords, suits, card and back counts, option flags, sizes, colours, image specs,
 * one section per card, then a footer. Card positions go through Prefs, which maps card indexes to
 * slots and holds the enabled optional cards as a bit mask, so most queries depend on Prefs state
 * as well as on the loaded deck.
 */
package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.misatra.util.DisplayUtil;
import com.misatra.util.HtmlTokenizer;

public class Deck {
	/**
	 * Shared deck handed out by getInstance.
	 */
	private static Deck instance = null;

	public String deckName;
	public boolean enabled;
	public String path;
	public int suitCount;
	public int significatorCard;
	public String description;
	String header;
	String footer;
	/**
	 * First card index of each range: entries 0 to suitCount-1 for the named suits, suitCount for
	 * OPTIONAL cards, suitCount+1 for OTHER cards, and suitCount+2 holding cardCount. The size of
	 * range s is suitStart[s+1]-suitStart[s], so each suit's cards must be contiguous and in suit
	 * order.
	 */
	private int[] suitStart;
	/**
	 * Tags matched against each card's SUIT word; the two extra entries are the fixed OPTIONAL and
	 * OTHER tags.
	 */
	private String[] suitTags;
	private String[] suitNames;
	private int cardCount;
	private int backCount;
	private String[] backTitles;
	private boolean royalsFirst;
	private boolean noRoyals;
	/**
	 * Index of the suit used as the majors: 0 by default, the last suit with MAJORS-LAST, and -1
	 * when there is none.
	 */
	private int majorSuit;
	private boolean lenormand;
	private boolean oracle;
	private boolean noKeywords;
	/**
	 * Index 0 is the full-size card and index 1 the small one; the spec arrays below use the same
	 * indexes.
	 */
	private Point[] cardSizes;
	private int cornerRadius;
	private int borderColor;
	private int backBorderColor;
	private int cardEdgeColor;
	private int backEdgeColor;
	private String[] cardSpecs;
	private String[] backSpecs;
	private String[] borderSpecs;
	private String[] cardTitles;
	/**
	 * Keyword strings for major cards by offset within the major suit, each a comma-separated list
	 * of forms.
	 */
	private static final String[] majorNumerals =
		{"0", "1,I", "2,II", "3,III", "4,IV", "5,V", "6,VI", "7,VII", "8,VIII", "9,IX",
		 "10,X", "11,XI", "12,XII", "13,XIII", "14,XIV", "15,XV", "16,XVI", "17,XVII",
		 "18,XVIII", "19,XIX", "20,XX", "21,XXI"};
	/**
	 * Keyword strings for minor cards by offset from the first numbered card, one entry per number
	 * from 1 to 36.
	 */
	private static final String[] numberWords =
		{"1,I", "2,II,two", "3,III,three", "4,IV,four", "5,V,five", "6,VI,six", "7,VII,seven",
		 "8,VIII,eight", "9,IX,nine", "10,X,ten",
		 "11,XI,eleven", "12,XII,twelve", "13,XIII,thirteen", "14,XIV,fourteen", "15,XV,fifteen",
		 "16,XVI,sixteen", "17,XVII,seventeen", "18,XVIII,eighteen", "19,XIX,nineteen",
		 "20,XX,twenty", "21,XXI,twenty one", "22,XXII,twenty two", "23,XXIII,twenty three",
		 "24,XXIV,twenty four", "25,XXV,twenty five", "26,XXVI,twenty six",
		 "27,XXVII,twenty seven", "28,XXVIII,twenty eight", "29,XXIX,twenty nine",
		 "30,XXX,thirty", "31,XXXI,thirty one", "32,XXXII,thirty two",
		 "33,XXXIII,thirty three", "34,XXXIV,thirty four", "35,XXXV,thirty five",
		 "36,XXXVI,thirty six"
		};

	/**
	 * Linear search with equals, so null entries in array never match; -1 when val is absent.
	 */
	private int indexOf(String val, String[] array) {
		for (int i = 0; i < array.length; ++i)
			if (val.equals(array[i]))
				return i;
		return -1;
	}

	public static Deck getInstance() {
		// The cached deck is reused only while it was loaded for the current default id; a changed
		// default builds a new Deck, which reads the whole spec file again.
		if (instance == null || !instance.deckName.equals(AssetLoader.getDefaultId("DECK")))
			instance = new Deck();
		return instance;
	}

	private void loadDeck(String deckId) {
		int index;
		HtmlTokenizer tok;
		
		deckName = deckId;
		// If the tokenizer starts at its end, loading stops here with only deckName set.
		tok = new HtmlTokenizer(AssetLoader.readAssetText(AssetLoader.resolvePath(deckId, "deckSpecFile")));
		if (tok.atEnd()) {
			Log.e("Tarot.Deck", "tok is nil in loadDeck!");
			return;
		}
		
		path = (String) AssetLoader.getEntry(deckId).get("path");
		header = tok.readHtml();
		if (header == null)
			Log.e("Tarot.Deck", "Failed to load HTML header on line " + tok.getLine());

		// The description section must open with an <h2> holding DECK-DESCRIPTION; a mismatch is
		// logged and parsing goes on.
		tok.skipTo("<h2>");
		if (tok.matchKeyword("DECK-DESCRIPTION") != 0)
			Log.e("Tarot.Deck", "Expected 'DECK-DESCRIPTION' on line " +
				  tok.getLine());
		tok.nextLine();
		// TITLE, AUTHOR, ARTIST, DECK and SYSTEM are read only to move past those lines; their
		// values are not kept.
		tok.readString("TITLE");
		tok.readString("AUTHOR");
		tok.readString("ARTIST");
		tok.readString("DECK");
		tok.readWord("SYSTEM");
		suitCount = tok.readInt("SUITS");
		// A count outside 1 to 40 is logged and treated as one suit, so the arrays below can still
		// be allocated.
		if (suitCount < 1 || suitCount > 40) {
			Log.e("Tarot.Deck", "Invalid number of suits (" + suitCount + "/40).");
			suitCount = 1;
		}
		// The extra tags and start entries cover the OPTIONAL and OTHER ranges and the end marker.
		suitTags = new String[suitCount + 2];
		suitNames = new String[suitCount];
		suitStart = new int[suitCount + 3];
		for (int i = 0; i < suitCount; i++) {
			// Lowered to the first card of the suit while the cards are read
			suitStart[i] = 59999;
			String tag = tok.nextWord();
			if (tag != null)
				suitTags[i] = tag;
			else Log.e("Tarot.Deck", "Failed to find suit tag on line " +
					   tok.getLine() + "!");
			String prettyName = tok.nextString();
			if (prettyName != null)
				suitNames[i] = prettyName;
			else Log.e("Tarot.Deck", "Failed to find suit name on line " +
					   tok.getLine() + "!");
			tok.nextLine();
		}
		suitStart[suitCount] = 59999;
		suitStart[suitCount + 1] = 59999;
		suitTags[suitCount] = "OPTIONAL";
		suitTags[suitCount + 1] = "OTHER";
		cardCount = tok.readInt("CARDS");
		// Prefs sizes its slot table from the card count before the ALT and BASE lines below add
		// or map cards.
		Prefs.initSlots(cardCount);
		backCount = tok.readInt("BACKS");
		// Back titles exist only when there is more than one back; getCardBackTitle checks the
		// same condition.
		if (backCount > 1) {
			backTitles = new String[backCount];
			for (int i = 0; i < backCount; i++) {
				String prettyName = tok.nextString();
				if (prettyName != null)
					backTitles[i] = prettyName;
				else Log.e("Tarot.Deck", "Failed to find card back title on line " +
						   tok.getLine() + "!");
				tok.nextLine();
			}
		}
		noRoyals = false;
		royalsFirst = false;
		majorSuit = 0;
		noKeywords = false;
		significatorCard = -1;
		oracle = false;
		lenormand = false;
		// Option lines may come in any order, and the loop stops at the first line matching none
		// of them. MAJORS-LAST, NO-MAJORS and LENORMAND all set majorSuit, so the later line wins.
		while (tok != null && !tok.atEnd()) {
			index = tok.matchKeyword("MAJORS-LAST", "ROYALS-FIRST", "NO-KEYWORDS",
						  "SIGNIFICATOR", "NO-MAJORS", "LENORMAND",
						  "NO-ROYALS", "ORACLE");
			if (index < 0)
				break;
			switch (index) {
				case 0: majorSuit = suitCount - 1; break;
				case 1: royalsFirst = true; break;
				case 2: noKeywords = true; break;
				case 3:
					// SIGNIFICATOR=n sets significatorCard; without it the value stays -1.
					if (tok.nextChar() != '=')
						Log.e("Tarot.Deck", "Expected '=' after 'SIGNIFICATOR' on line " +
							  tok.getLine() + "!");
					else
						significatorCard = tok.nextInt();
					break;
				case 4: majorSuit = -1; break;
				case 5: lenormand = true; majorSuit = -1; break;
				case 6: noRoyals = true; break;
				case 7: oracle = true; break;
			}
			tok.nextLine();
		}
		cardSizes = new Point[2];
		cardSizes[0] = new Point();
		cardSizes[0].x = tok.readInt("WIDTH");
		cardSizes[0].y = tok.readInt("HEIGHT");
		cardSizes[1] = new Point();
		cardSizes[1].x = tok.readInt("SMALL-WIDTH");
		cardSizes[1].y = tok.readInt("SMALL-HEIGHT");
		cornerRadius = tok.readInt("CORNER-RADIUS");
		// CLIP-CORNERS is optional and its value is ignored; the line is skipped only when
		// present.
		if (tok.matchKeyword("CLIP-CORNERS") == 0)
			tok.nextLine();
		// Both borders default to opaque black. BORDER-COLOR sets both, so only a
		// BACK-BORDER-COLOR line after it gives the back its own colour.
		borderColor = backBorderColor = 0xff000000;
		while (tok != null && !tok.atEnd()) {
			index = tok.matchKeyword("BORDER-COLOR", "BACK-BORDER-COLOR", "RING-OUTER", "RING-INNER");
			if (index < 0)
				break;
			String def;
			switch (index) {
				case 0:
					if (tok.nextChar() != '=')
						Log.e("Tarot.Deck", "Expected '=' after BORDER-COLOR!");
					// Colours are hex RGB with alpha forced opaque, e.g. "336699" becomes
					// 0xff336699.
					def = tok.nextWord();
					if (def != null)
						borderColor = backBorderColor = Integer.parseInt(def, 16) | 0xff000000;
					else
						Log.e("Tarot.Deck", "BORDER-COLOR is invalid!");
					break;
				case 1:
					if (tok.nextChar() != '=')
						Log.e("Tarot.Deck", "Expected '=' after BACK-BORDER-COLOR!");
					def = tok.nextWord();
					if (def != null)
						backBorderColor = Integer.parseInt(def, 16) | 0xff000000;
					else
						Log.e("Tarot.Deck", "BACK-BORDER-COLOR is invalid!");
					break;
				case 2:
					if (tok.nextChar() != '=')
						Log.e("Tarot.Deck", "Expected '=' after RING-OUTER!");
					// RING-OUTER and RING-INNER values are read and discarded.
					tok.nextWord();
					break;
				case 3:
					if (tok.nextChar() != '=')
						Log.e("Tarot.Deck", "Expected '=' after RING-INNER!");
					tok.nextWord();
					break;
			}
			tok.nextLine();
		}
		String def = tok.readWord("CARD-EDGE");
		if (def != null)
			cardEdgeColor = Integer.parseInt(def, 16) | 0xff000000;
		else
			Log.e("Tarot.Deck", "CARD-EDGE is invalid!");
		def = tok.readWord("BACK-EDGE");
		if (def != null)
			backEdgeColor = Integer.parseInt(def, 16) | 0xff000000;
		else
			Log.e("Tarot.Deck", "BACK-EDGE is invalid!");
		cardSpecs = new String[2];
		backSpecs = new String[2];
		borderSpecs = new String[2];
		cardSpecs[0] = tok.readString("CARD-SPEC");
		backSpecs[0] = tok.readString("BACK-SPEC");
		borderSpecs[0] = tok.readString("BORDER-SPEC");
		cardSpecs[1] = tok.readString("SMALL-CARD-SPEC");
		backSpecs[1] = tok.readString("SMALL-BACK-SPEC");
		borderSpecs[1] = tok.readString("SMALL-BORDER-SPEC");
		// The end marker is the full card count, so the OTHER range runs to the last card.
		suitStart[suitCount + 2] = cardCount;
		tok.skipTo("</h2>");
		// The deck description HTML follows the closing </h2> of the description heading.
		description = tok.readHtml();
		cardTitles = new String[cardCount];
		// Each card section starts at the next <h2> and should give CARD i in order, then TITLE
		// and SUIT. A numbering mismatch is only logged, and titles are stored by loop position i.
		for (int i = 0; i < cardCount; i++) {
			tok.skipTo("<h2>");
			if (tok.atEnd()) {
				Log.e("Tarot.Deck", "End of file trying to read card " + i + "/" + cardCount + "!");
				break;
			}
			int num = tok.readInt("CARD");
			if (num != i)
				Log.e("Tarot.Deck", "Card numbers inconsistent " + i + "/" + num + "!");
			String prettyName = tok.readString("TITLE");
			if (prettyName != null)
				cardTitles[i] = prettyName;
			else Log.e("Tarot.Deck", "TITLE is nil on line " + tok.getLine() + "!");
			String suitTag = tok.readWord("SUIT");
			int suit = indexOf(suitTag, suitTags);
			// Keeping the smallest card index seen for each tag gives each range its start.
			if (suit < 0 || suit > suitCount + 1)
				Log.e("Tarot.Deck", "Invalid suit '" + suitTag + "' on line " + tok.getLine());
			else if (i < suitStart[suit])
				suitStart[suit] = i;
			// ALT registers the card with Prefs and BASE=n maps it to slot n; these lines repeat
			// until one matches neither.
			while (tok != null && !tok.atEnd()) {
				index = tok.matchKeyword("ALT", "BASE");
				if (index < 0)
					break;
				switch (index) {
				case 0:
					Prefs.addCard(i);
					break;
				case 1:
					if (tok.nextChar() != '=')
						Log.e("Tarot.Deck", "Expected '=' after BASE!");
					Prefs.mapCardToSlot(i, tok.nextInt());
					break;
				}
				tok.nextLine();
			}
		}
		// Ranges with no cards still hold 59999. OTHER is pulled back to cardCount and OPTIONAL to
		// OTHER's start, which makes both empty ranges of size 0.
		if (suitStart[suitCount + 1] > cardCount)
			suitStart[suitCount + 1] = cardCount;
		if (suitStart[suitCount] > suitStart[suitCount + 1])
			suitStart[suitCount] = suitStart[suitCount + 1];
		tok.skipTo("<h2>");
		if (tok.matchKeyword("FOOTER") != 0)
			Log.e("Tarot.Deck", "Expected 'FOOTER' on line " + tok.getLine());
		tok.skipTo("</h2>");
		footer = tok.readHtml();
		if (footer == null)
			Log.e("Tarot.Deck", "Can't find footer HTML!");
		// The slot count covers every card before the OTHER range, that is, the regular and
		// optional cards.
		Prefs.setSlotCount(suitStart[suitCount + 1]);
		// Lenormand decks let Prefs adjust slots from this deck only after all suit starts are
		// final.
		if (lenormand)
			Prefs.applyDeckSlots(this);

        // maskPaint uses SRC_ATOP, so border and face images are drawn only over pixels already
        // painted, which clips them to the rounded card shape.
        paint = new Paint();
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		scaleDivisor = 1;
		// Full-size images are halved when max heap bytes per full-size card pixel fall below 42.
		// For a 1000x1500 card, a 64 MiB heap gives 67108864/1000/1500 = 44 and keeps scale 1,
		// while 48 MiB gives 33 and sets 2.
		if (Runtime.getRuntime().maxMemory() / cardSizes[0].x / cardSizes[0].y < 42)
			scaleDivisor = 2;
	}
	
	/**
	 * -1 stands for the major suit; with no major suit it stays -1.
	 */
	private int resolveSuit(int suit) {
		return suit != -1 ? suit : majorSuit;
	}

	/**
	 * Shifting i from 1 until it overflows to 0 tests all 32 bits, so negative masks are counted
	 * too; e.g. 0b1011 gives 3.
	 */
	private int countSetBits(int bits) {
		int i, count;
		
		count = 0;
		for (i = 1; i != 0; i <<= 1)
			if ((bits & i) != 0)
				++count;
		return count;
	}

	/**
	 * Returns the slot for a suit and offset, or 0 when out of range. For the major suit, offsets
	 * past its own cards pick the n-th optional card enabled in Prefs.optionalCards, where bit
	 * k stands for card suitStart[suitCount] + k.
	 */
	public int cardAt(int suit, int offset) {
		suit = resolveSuit(suit);
		// Example: with a 22-card major suit, offset 23 leaves remaining_offset 1, so the second
		// enabled optional card is returned; if too few are enabled, the loop ends and 0 is
		// returned. Outside this case, suit == suitCount passes the range check, so the OPTIONAL
		// range can be addressed directly.
		if (suit == majorSuit && offset >= suitStart[suit+1] - suitStart[suit]) {
			int remaining_offset = offset - (suitStart[suit+1] - suitStart[suit]);
			int i;
			for (i = suitStart[suitCount]; i < suitStart[suitCount+1]; i++)
				if ((Prefs.optionalCards & (1 << (i - suitStart[suitCount]))) != 0) {
					if (--remaining_offset < 0)
						return Prefs.getSlotOfCard(i);
				}
		} else if (suit < 0 || suit > suitCount ||
				   offset < 0 || offset >= getSuitSize(suit))
			return 0;
		else
			return Prefs.getSlotOfCard(suitStart[suit] + offset);
		return 0;
	}

	public int countAvailable() {
		// Cards before the OPTIONAL range plus the enabled optional ones: 78 regular cards and
		// mask 0b101 give 80.
		return suitStart[suitCount] + countSetBits(Prefs.optionalCards);
	}

	public Bitmap renderCard(int card, int maxHeight) {
		// Heights above 640 pick the full-size images (index 0) and others the small ones. Only
		// full size is reduced by scaleDivisor, which is also passed to the bitmap loader.
		int size = (maxHeight > 640) ? 0 : 1;
		int width = cardSizes[size].x;
		int height = cardSizes[size].y;
		int scale;
		if (size == 0) {
			width /= scaleDivisor;
			height /= scaleDivisor;
			scale = scaleDivisor;
		} else
			scale = 1;
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// When memory runs out, a blank 4x4 bitmap is returned so callers still get a bitmap.
			return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// The corner radius is given for the full-size height and scaled to the target: radius 30
		// on a 1200-high card becomes 7.5 on a 300-high bitmap.
		float radius = (float)(cornerRadius * height) / cardSizes[0].y;
		if (card == -2) {
			// Placeholder for a card that has not been placed yet
			paint.setColor(TarotApp.getIntSetting("placeholderEdgeColor"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
			// Integer maths gives a 3% inset, e.g. height 300 gives 9.
			float inset = height * 30 / 1000;
			paint.setColor(TarotApp.getIntSetting("placeholderColor"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset),
					0.8f * radius, 0.8f * radius, paint);
		} else {
			// Any negative card other than -2 is drawn as a back, using the back colours.
			paint.setColor(card < 0 ? backBorderColor : borderColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
			String borderSpec = borderSpecs[size];
			if (borderSpec != null && borderSpec.length() > 0) {
				// Border images are loaded once per size and kept for later cards.
				if (borderBitmaps == null)
					borderBitmaps = new Bitmap[2];
				if (borderBitmaps[size] == null)
					borderBitmaps[size] = AssetLoader.loadBitmap(path, borderSpec, scale);
				if (borderBitmaps[size] != null)
					canvas.drawBitmap(borderBitmaps[size], (width - borderBitmaps[size].getWidth()) / 2,
							(height - borderBitmaps[size].getHeight()) / 2, maskPaint);
			}
			String spec;
			if (card < 0) {
				// Card backs are numbered by the chosen back
				spec = backSpecs[size];
				int pos = spec.indexOf("%d");
				if (size >= 0)
					spec = spec.substring(0, pos) + Prefs.cardBack + spec.substring(pos + 2);
			} else {
				spec = cardSpecs[size];
				// Card numbers replace %02d, padded to two digits: "card%02d.jpg" with card 7
				// gives "card07.jpg".
				int pos = spec.indexOf("%02d");
				if (size >= 0)
					spec = spec.substring(0, pos) + (card < 10 ? "0" : "") + card + spec.substring(pos + 4);
			}
			Bitmap face = AssetLoader.loadBitmap(path, spec, scale);
			if (face != null) {
				canvas.drawBitmap(face, (width - face.getWidth()) / 2, (height - face.getHeight()) / 2, maskPaint);
				// The face bitmap is freed right after drawing, since it is loaded again on every
				// render.
				face.recycle();
			}
		}
		paint.setColor(card < 0 ? backEdgeColor : cardEdgeColor);
		paint.setStyle(Paint.Style.STROKE);
		// The edge stroke is 2 dp for full size and 1 dp for small; the rectangle is inset by half
		// of that number in pixels.
		int stroke = 2 - size;
		paint.setStrokeWidth(DisplayUtil.dp(stroke));
		canvas.drawRoundRect(new RectF(stroke * 0.5f, stroke * 0.5f, width - stroke * 0.5f, height - stroke * 0.5f),
				radius, radius, paint);
		return bitmap;
	}

	public String getSuitName(int suit) {
		suit = resolveSuit(suit);
		// Indexes outside the named suits, including the OPTIONAL and OTHER ranges, return a fixed
		// fallback string.
		return (suit >= 0 && suit < suitCount)? suitNames[suit] : "Unkonwn!";
	}

	/**
	 * First card of the OTHER range, which equals the number of regular and optional cards.
	 */
	public int getOtherStart() {
		return suitStart[suitCount + 1];
	}

	public int getSuitSize(int suit) {
		suit = resolveSuit(suit);
		if (suit < 0)
			return 0;
		// The major suit grows by the enabled optional cards, capped at the size of the optional
		// range: 22 majors with 3 bits set and 2 optional cards give 24.
		if (suit == majorSuit)
			return (suitStart[suit+1] - suitStart[suit]) +
					Math.min(countSetBits(Prefs.optionalCards), suitStart[suitCount+1] - suitStart[suitCount]);
		return suitStart[suit+1] - suitStart[suit];
	}

	public int getCardCount() {
		// The end marker, equal to the CARDS count.
		return suitStart[suitCount + 2];
	}

	/**
	 * Returns fixed card 27 or 28, or the second-to-last card of the whole deck including OTHER
	 * cards.
	 */
	public int getSpecialCardIndex(int which) {
		if (which < 2 || which == 4)
			return 27;
		if (which == 2)
			return 28;
		return suitStart[suitCount + 2] - 2;
	}

	/**
	 * The number of card backs the deck defines.
	 */
	public int getBackCount() {
		return backCount;
	}

	/**
	 * 0 and 3 give card 28, 1 and negative values give the second-to-last card, and 2 or anything
	 * from 4 up gives the last card.
	 */
	public int getFallbackCard(int which) {
		if (which == 0 || which == 3)
			return 28;
		if (which != 2 && which < 4)
			return suitStart[suitCount + 2] - 2;
		return suitStart[suitCount + 2] - 1;
	}

	public boolean isLenormand() {
		return lenormand;
	}

	public int[] getSuitCards(int suit) {
		// Slots of the suit's own cards, followed for the major suit by each enabled optional card
		// in range order; the length comes from getSuitSize.
		suit = resolveSuit(suit);
		int i, card, limit = getSuitSize(suit);
		int cards[] = new int[limit];

		for (i = suitStart[suit], card = 0; i < suitStart[suit+1];
			 i++, card++)
			cards[card] = Prefs.getSlotOfCard(i);
		if (suit == majorSuit) {
			for (i = suitStart[suitCount]; i < suitStart[suitCount+1]; i++)
				if ((Prefs.optionalCards & (1 << (i - suitStart[suitCount]))) != 0) {
					cards[card] = Prefs.getSlotOfCard(i);
					card++;
				}
		}
		return cards;
	}

	public String getCardTitle(int card) {
		// -2 is an unplaced card and other negatives a face-down one.
		if (card < 0)
			return (card == -2) ? "Card Not Placed" : "Card Not Revealed";
		else if (card >= cardTitles.length)
			return "Unknown";
		else
			return cardTitles[card];
	}

	public boolean isOracle() {
		return oracle;
	}

	public int getMaxSpreadSize() {
		return 6;
	}

	public String getCardBackTitle(int idx) {
		return (idx < 0 || idx >= backCount || backCount <= 1)? "Unknown" : backTitles[idx];
	}
	
	/**
	 * deckPos is a slot and is first turned into a card index. The loop finds the first range
	 * boundary above it, and cards in the OPTIONAL or OTHER ranges are reported as the major suit.
	 */
	public int suitOf(int deckPos) {
		int suit = 0;
		deckPos = Prefs.getCardOfSlot(deckPos);
		for (suit = 0; suit <= suitCount; suit++)
			if (deckPos < suitStart[suit+1])
				break;
		return suit < suitCount ? suit : majorSuit;
	}

	/**
	 * Slots in deck order: each suit's cards, with the whole OPTIONAL range, enabled or not,
	 * placed right after the major suit; OTHER cards are left out.
	 */
	public int[] getOrderedCards() {
		int suit, i;
		int[] indices = new int[getOtherStart()];
		int count = 0;
		
		for (suit = 0; suit < suitCount; suit++) {
			for (i = 0; i < suitStart[suit+1] - suitStart[suit]; i++, count++)
				indices[count] = Prefs.getSlotOfCard(suitStart[suit] + i);
			if (suit == majorSuit) {
				for (i = suitStart[suitCount]; i < suitStart[suitCount+1]; i++, count++)
					indices[count] = Prefs.getSlotOfCard(i);
			}
		}
		return indices;
	}

	public String getCardKeyword(int pos) {
		String[] table;
		int offset;
		
		if (noKeywords)
			return "";
		
		int suit = suitOf(pos);
		pos = Prefs.getCardOfSlot(pos);
		offset = pos - suitStart[suit];
		if (suit == majorSuit) {
			table = majorNumerals;
			if (offset < 0 || offset >= table.length)
				offset = -1;
		} else {
			// With royals first, the four leading cards are skipped; with royals last, the final
			// four get no keyword. In a 14-card suit with royals last, offsets 0 to 9 give "1,I"
			// to "10,X,ten" and 10 to 13 give "".
			if (royalsFirst)
				offset -= 4;
			if (!noRoyals && offset >= suitStart[suit+1] - suitStart[suit] - 4)
				offset = -1;
			table = numberWords;
			if (offset < 0 || offset >= table.length)
				offset = -1;
		}
		
		return (offset >= 0) ? table[offset] : "";
	}

	/**
	 * Like getOrderedCards, but the major suit lists its enabled optional cards first through
	 * cardAt, then the disabled optional cards.
	 */
	public int[] getDeckOrder() {
		int startDest, suit, j;
		int[] dest = new int[getOtherStart()];
		for (startDest = 0, suit = 0; suit < suitCount; suit++) {
			for (j = 0; j < getSuitSize(suit); j++)
				dest[startDest + j] = cardAt(suit, j);
			startDest += j;
			if (suit == majorSuit) {
				for (j = suitStart[suitCount]; j < suitStart[suitCount+1]; j++) {
					if ((Prefs.optionalCards & (1 << (j - suitStart[suitCount]))) == 0) {
						dest[startDest] = Prefs.getSlotOfCard(j);
						startDest += 1;
					}
				}
			}
		}
		return dest;
	}

	/**
	 * Without keywords the plain ordered list is used. Otherwise the minor suits are interleaved
	 * rank by rank, one card per suit at each offset: ascending with royals first and from the
	 * highest offset down otherwise. The major suit with its enabled optional cards comes last.
	 */
	public int[] getDealOrder() {
		if (noKeywords)
			return getOrderedCards();
		
		int i, card, largestSuit = 0;
		int[] dest = new int[countAvailable()];

		for (i = 0; i < suitCount; i++)
			if (i != majorSuit && getSuitSize(i) > largestSuit)
				largestSuit = getSuitSize(i);
		if (royalsFirst) {
			for (card = 0, i = 0; i < largestSuit; i++) {
				for (int suit = 0; suit < suitCount; suit++) {
					if (suit != majorSuit && i < getSuitSize(suit)) {
						int val = cardAt(suit, i);
						if (val >= 0) {
							dest[card] = val;
							card++;
						}
					}
				}
			}
		} else {
			for (card = 0, i = largestSuit - 1; i >= 0; i--) {
				for (int suit = 0; suit < suitCount; suit++) {
					if (i < getSuitSize(suit) && suit != majorSuit) {
						int val = cardAt(suit, i);
						if (val >= 0) {
							dest[card] = val;
							card++;
						}
					}
				}
			}
		}
		// With no major suit, getSuitSize gives 0, so nothing is appended.
		for (i = 0; i < getSuitSize(majorSuit); i++, card++)
			dest[card] = cardAt(majorSuit, i);

		return dest;
	}

	public int[] getCardsExceptMajors() {
		int i, card, suit;

		// The cards of the suits before the OPTIONAL range, less the major suit's own
		int[] cards = new int[suitStart[suitCount] - (majorSuit < 0 ? 0 : suitStart[majorSuit + 1] - suitStart[majorSuit])];

		for (card = 0, suit = 0; suit < suitCount; suit++) {
			if (suit == majorSuit)
				continue;
			for (i = 0; i < getSuitSize(suit); i++, card++)
				cards[card] = cardAt(suit, i);
		}
		return cards;
	}

	public Point getSmallSize(int state) {
		// A copy is returned so callers cannot change the stored small size.
		return new Point(cardSizes[1]);
	}

	/**
	 * Loads the named deck from its asset entry.
	 */
	public Deck(String deckName) {
		loadDeck(deckName);
	}
	
	/**
	 * Loads the current default deck, the id getInstance compares against.
	 */
	public Deck() {
		loadDeck(AssetLoader.getDefaultId("DECK"));
	}	

	private Paint paint;
	private Paint maskPaint;
	/**
	 * Per-size border images, created on first use by renderCard.
	 */
	private Bitmap[] borderBitmaps;
	/**
	 * 1 or 2, set from the available heap in loadDeck; renderCard divides full-size dimensions by
	 * it.
	 */
	private int scaleDivisor;
}
