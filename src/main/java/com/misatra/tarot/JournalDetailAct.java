/*
 * Shows one journal entry group, or a single passed-in reading, as a scrolling stack of rows on a
 * rounded paper background, and builds the HTML and email used to share it. onCreate loads the
 * entry maps, and buildRows flattens them into ordered row maps with a "kind". It also seeds
 * rowTops with the top inset and gives each row an empty view list and state. appendRow turns one
 * row into positioned views starting at its rowTops value and returns the y where the next row
 * begins. Touches reach the RowListener methods: onScroll moves the container and paper and starts
 * a ViewportTask when none is running, and getItemSpan and openRow share a numbering in which 2
 * means the spread image and 3 or more means a card slot.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatra.util.DisplayUtil;
import com.misatra.ui.PaperView;
import com.misatra.ui.RowListener;
import com.misatra.ui.RowTouchListener;
import com.misatra.text.RichTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Registers itself through the RowTouchListener set on container in onCreate, so scrolls and row
 * taps arrive at the RowListener methods below.
 */
public class JournalDetailAct extends Activity implements RowListener {

	/**
	 * Each element is a HashMap of entry data, loaded by date from JournalManager or taken from
	 * the intent's reading map.
	 */
	private ArrayList entries;
	private Reading reading;
    /**
     * True only when opened with a reading map instead of a date; it hides the edit menu items and
     * stops openRow from opening the reading table.
     */
    private boolean readOnly;

    /**
     * Comes from the intent, is replaced by a "journal" edit result, is passed on to CardDetailAct
     * and is returned to the caller on home.
     */
    private String journalText;
	
	AbsoluteLayout container;
	private PaperView paperView;
	int contentWidth;
	int contentHeight;
	/**
	 * Acts as the visible height: onScroll caps scrollY at contentHeight - scrollMin, and
	 * updateLayout never makes the paper shorter than this.
	 */
	int scrollMin;
	
	/**
	 * Kept within 0 to contentHeight - scrollMin by onScroll and rounded to whole pixels wherever
	 * it is applied.
	 */
	float scrollY;
	int lastIndex;
	/**
	 * Row maps from buildRows; rowViews and rowStates hold one slot per row at the same index.
	 */
	ArrayList rows;
	/**
	 * rowTops.get(i) is the top y of row i. It is seeded with dp(5) as the top inset, so it can
	 * hold one more entry than rows.
	 */
	ArrayList rowTops;
	ArrayList rowViews;
	ArrayList rowStates;

	/**
	 * Non-null while a ViewportTask is in flight; onScroll starts a new one only when this is
	 * null, and onActivityResult waits for it to clear.
	 */
	ViewportTask loadTask = null;
	
	/**
	 * Builds the views for row i at rowTops.get(i), adds them to newRowViews and returns rowTop
	 * plus the row height, which is the next row's top. It returns 0 when i has no computed top
	 * yet.
	 */
	int appendRow(int i, ArrayList newRowViews) {
		if (i < 0 || i >= rowTops.size()) {
			return 0;
		}

		HashMap row = (HashMap) rows.get(i);
		int rowTop = (Integer) rowTops.get(i);
		View cell;
		int totalHeight = 0;

		String kind = (String) row.get("kind");
		if (kind.equals("date")) {
            long date = ((Date)row.get("value")).getTime();
			// Joins a date-with-year format and a time format of the same timestamp into one text
			// row.
			cell = makeTextRow(
                "Date: " +
                DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR )
                + ", "
                + DateUtils.formatDateTime(this, date, DateUtils.FORMAT_SHOW_TIME),
                rowTop);
			totalHeight = cell.getLayoutParams().height;
			newRowViews.add(cell);
		} else if (kind.equals("question")) {
			cell = makeTextRow("Question: " + (String)row.get("value"), rowTop);
			totalHeight = cell.getLayoutParams().height;
			newRowViews.add(cell);
		} else if (kind.equals("name")) {
			cell = makeTextRow("Spread: " + (String)row.get("value"), rowTop);
			totalHeight = cell.getLayoutParams().height;
			newRowViews.add(cell);
		} else if (kind.equals("journal")) {
			cell = makeTextRow("Journal: " + (String)row.get("value"), rowTop);
			totalHeight = cell.getLayoutParams().height;
			newRowViews.add(cell);
		} else if (kind.equals("card")) {
			Reading reading = (Reading)row.get("reading");
			// Slot number of the card row; a missing value falls back to slot 0.
			Integer cardSlot = (Integer)row.get("value");
			if (cardSlot == null) {
				cardSlot = 0;
			}
			
			int cardIndex = reading.getSpread().getCardId(cardSlot);
			// Normalises the id before it reaches renderCard, getCardTitle and getMeaning: a
			// negative id becomes -2, and a card that is not showing becomes -1.
			if (cardIndex < 0) {
				cardIndex = -2;
			}
			else if (! reading.getSpread().isShowing(cardSlot)) {
				cardIndex = -1;
			}
			
			Boolean yesReversals = (Boolean)reading.data.get("reversals");
			if (yesReversals == null) {
				yesReversals = false;
			}

			// Rotates the image only when the reading enables reversals, the card is real and
			// shown, and the slot is marked reversed; a null "reversals" setting counts as off.
			boolean isReversed = yesReversals && cardIndex >= 0
					&& reading.getSpread().isReversed(cardSlot);
			ImageView image = new ImageView(this); 
			Point cardSize = reading.getDeck().getSmallSize(DisplayUtil.dp(120));
			// The deck's small card size is scaled by fitScale against an 80 by 120 dp box. The
			// width and height below are rounded with +0.5.
			float scale = DisplayUtil.fitScale(cardSize, new Point(DisplayUtil.dp(80), DisplayUtil.dp(120)));
			image.setImageBitmap(
				reading.getDeck().renderCard(cardIndex, DisplayUtil.dp(120)));
			
			if (isReversed) {
				image.setRotation(180);
			}
			
			image.setLayoutParams(new AbsoluteLayout.LayoutParams(
				(int)(cardSize.x * scale + 0.5f),
				(int)(cardSize.y * scale + 0.5f),
				DisplayUtil.dp(10),
				DisplayUtil.dp(5) + rowTop));
			newRowViews.add(image);
			
			// The image column's height is the scaled card plus 5 dp above and 5 dp below.
			int rowHeight = (int)(cardSize.y * scale + DisplayUtil.dp(10) + 
				0.5f);
			
			RichTextView cardText = new RichTextView(this);
			cardText.setPadding(0, DisplayUtil.dp(5), 0, DisplayUtil.dp(5));
			// Text starts at dp(20) plus the image width and ends at contentWidth - dp(10). For
			// example, with dp(10)=20 px, an image 160 px wide and contentWidth 800, the text sits
			// at x=200 and is 600 px wide.
			cardText.setDefaultWidth(contentWidth - DisplayUtil.dp(30) -
				(int)(cardSize.x * scale));
			cardText.setHtml(
				"<p><b>" + reading.getSpread().getCardName(cardSlot)
				+ "<br />" + reading.getDeck().getCardTitle(cardIndex)
				+ (yesReversals && cardIndex >= 0 ? (
						isReversed ? " (Reversed)" : " (Upright)")
					: "")
				+ "</b></p>"
				+ reading.getMeanings().getMeaning(cardIndex), "");
			
			int cardHeight = cardText.getTotalHeight();
			cardText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				contentWidth - DisplayUtil.dp(30) -
					(int)(cardSize.x * scale),
				cardHeight,
				DisplayUtil.dp(20) + (int)(cardSize.x * scale),
				rowTop));
			newRowViews.add(cardText);
			
			// The row is as tall as the taller of the text block and the image column.
			totalHeight = (cardHeight > rowHeight ? cardHeight : rowHeight);
		} else if (kind.equals("reading")) {
			Reading reading = (Reading)row.get("value");
			
			ImageView image = new ImageView(this); 

			int margin = DisplayUtil.dp(10);
			image.setPadding(margin, margin / 2, margin, margin / 2);
			// The spread image is 340 dp tall on tablets and 260 dp otherwise. It is padded by
			// half the margin above and below, so the row is renderHeight + margin tall.
			int renderHeight = DisplayUtil.dp(DisplayUtil.isTablet ? 340 : 260);
			// The dark cloth colour is read from the asset entry keyed by the reading's "clothID".
			int darkClothColor = DisplayUtil.parseColor(
				(String)AssetLoader.getEntry(
				(String)reading.data.get("clothID")).get("color"));

			image.setImageBitmap(
				reading.getSpread().renderSpread(
					reading.getDeck(), contentWidth - DisplayUtil.dp(20), renderHeight,
					Color.WHITE, TarotApp.getIntSetting("paperColor"), darkClothColor, false));
			image.setLayoutParams(new AbsoluteLayout.LayoutParams(
				contentWidth, renderHeight + margin, 0, rowTop));
			newRowViews.add(image);

			totalHeight = renderHeight + margin;
		} else {
			// Any other kind still gets a visible text row, so row heights stay continuous.
			cell = makeTextRow("Unknown: "+ kind, rowTop);
			totalHeight = cell.getLayoutParams().height;
			newRowViews.add(cell);
		}

		return rowTop + totalHeight;
	}
	
	/**
	 * Measures the text at most contentWidth wide with unbounded height to get its wrapped height,
	 * then fixes the view to full width at rowTop. contentWidth must already be set.
	 */
	private View makeTextRow(String text, int rowTop) {
		TextView row = new TextView(this);
		row.setText(text);
		row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		int margin = DisplayUtil.dp(10);
		row.setPadding(margin, margin / 2, margin, margin / 2);
		row.measure(
			View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rowHeight = row.getMeasuredHeight();
		
		row.setLayoutParams(new AbsoluteLayout.LayoutParams(
			contentWidth, rowHeight, 0, rowTop));
		return row;
	}
	
	/**
	 * Builds share HTML with one block per entry: question, a deck link, the spread title and
	 * date, one paragraph per card and the journal text. It ends with a footer link.
	 */
	public static String buildShareText(ArrayList entries, Reading reading, boolean forEdit) {
		// The initial capacity of 20K characters only presizes the buffer; longer text still grows
		// it.
		StringBuilder html = new StringBuilder(20 * 1024);
		
		String aString;
		Boolean aBool;
		boolean sharedDeck = false;
        String tarotica = Deck.getInstance().path;
		
		for (Object entry : entries) {
			HashMap entryData = (HashMap)entry;
			
			html.append("<p>");
			
			if ((aString = (String)entryData.get("question")) != null &&
					aString.length() > 0) {
				html.append("<b>Question:</b> ");
				appendEscaped(html, aString);
				html.append("<br>\n\n");
			}
			
			// The deck link is written only before the first entry, because every entry shares
			// Deck.getInstance().
			if (! sharedDeck) {
				html.append("<b>Deck:</b> <a href=\"");
                html.append("http://www.lanterncards.example/");
                html.append(tarotica);
                html.append("/\">");
				html.append(FeedbackAct.getDeckName());
				html.append("</a><br>\n");
				sharedDeck = true;
			}
			
			aBool = (Boolean)entryData.get("spreadIsNull");
			if (aBool == null || ! aBool) {
				// A non-null reading is used for every entry's spread; otherwise each entry builds
				// its own Reading from its map.
				Reading spreadForEntry = (reading != null ? reading :
					new Reading(entryData));

				Point cardSize = spreadForEntry.getDeck().
					getSmallSize(190);
				float scale = DisplayUtil.fitScale(cardSize, 
					new Point(190, 190));
				Point destCardSize = new Point(
					(int)(cardSize.x * scale),
					(int)(cardSize.y * scale));
				
				Boolean yesReversals = (Boolean)
					spreadForEntry.data.get("reversals");

				html.append("<b>Spread:</b> ");
				html.append(spreadForEntry.getSpread().getTitle());
				html.append("<br>\n");
				
				// The date is taken from the spread's data rather than the entry map and is
				// printed with Date.toString.
				Date entryDate = (Date)spreadForEntry.data.get("thisDate");
				if (entryDate != null) {
					html.append("<b>Date:</b> ");
					html.append(entryDate);
					html.append("<br>\n");
				}
				
				html.append("</p><br>\n\n");
				
				if (spreadForEntry.getSpread().getSlotCount() < 1) {
					html.append("<p>No cards were drawn.</p><br clear=all>\n\n");
				}
				
				for (int i = 0; i < spreadForEntry.getSpread().getSlotCount(); ++i) {
					int cardIndex = spreadForEntry.getSpread().getCardId(i);
					// Slots whose id is -2 are left out. -1 is turned into -2, and hidden cards
					// become -1 before title and meaning lookup.
					if (cardIndex == -2) {
						continue;
					}
					
					if (cardIndex == -1) {
						cardIndex = -2;
					}
					else if (! spreadForEntry.getSpread().isShowing(i)) {
						cardIndex = -1;
					}
					
					Boolean isReversed = spreadForEntry.getSpread().isReversed(i);
					
					html.append("<p><b>");
					html.append(spreadForEntry.getSpread().getCardName(i));
					html.append("<br />\n");
					html.append(spreadForEntry.getDeck().getCardTitle(cardIndex));
					// Boolean.TRUE.equals treats a missing "reversals" setting as off.
					html.append(Boolean.TRUE.equals(yesReversals) && cardIndex >= 0 ?
						(isReversed ? " (Reversed)" : " (Upright)") : "");
					html.append("</b></p>\n");
					html.append(spreadForEntry.getMeanings().getMeaning(cardIndex));
					html.append("<br clear=all><br>\n\n");
				} 
			} else {
				html.append("</p>\n\n");
			}
			
			if ((aString = (String)entryData.get("journalText")) != null &&
					aString.length() > 0) {
				html.append("<p>Journal: ");
				appendEscaped(html, aString);
				html.append("</p>\n\n");
			}
		}

		html.append("<p>Presented by <a href=\"");
        html.append("http://www.lanterncards.example/");
        html.append(tarotica);
        html.append("/\">");
		html.append(FeedbackAct.getDeckName());
		html.append(" app</a> from <a href=\"http://www.lanterncards.example/\">");
		html.append("Lantern Card Studio</a>.\n");
		
		return html.toString();
	}
	
	
	/**
	 * Flattens entries into rows in a fixed order per entry: question, date, then spread name,
	 * spread image and one card row per slot if there is a spread, then journal text. Empty
	 * strings and missing values produce no row.
	 */
	public static ArrayList buildRows(ArrayList entries, Reading reading) {
		ArrayList newRows = new ArrayList();
		String aString;
		Boolean aBool;

		for (Object entry : entries) {
			HashMap entryData = (HashMap)entry;
			
			if ((aString = (String)entryData.get("question")) != null &&
					aString.length() > 0) {
				HashMap row = new HashMap();
				row.put("kind", "question");
				row.put("value", aString);
				newRows.add(row);
			}
			
			Date entryDate = (Date)entryData.get("thisDate");
			if (entryDate != null) {
				HashMap row = new HashMap();
				row.put("kind", "date");
				row.put("value", entryDate);
				newRows.add(row);
			}

			aBool = (Boolean)entryData.get("spreadIsNull");
			// A missing "spreadIsNull" flag counts as having a spread.
			if (aBool == null || ! aBool) {
				Reading spreadForEntry = (reading != null ? reading :
					new Reading(entryData));

				HashMap row = new HashMap();
				row.put("kind", "name");
				row.put("value", spreadForEntry.getSpread().getTitle());
				newRows.add(row);
				
				row = new HashMap();
				row.put("kind", "reading");
				row.put("value", spreadForEntry);
				newRows.add(row);
				
				for (int i = 0; i < spreadForEntry.getSpread().getSlotCount(); ++i) {
					int cardIndex = spreadForEntry.getSpread().getCardId(i);
					// Slots with id -2 or below get no card row, matching the slots skipped in
					// buildShareText.
					if (cardIndex >= -1) { 
						row = new HashMap();
						row.put("kind", "card");
						row.put("value", i);
						row.put("reading", spreadForEntry);
						newRows.add(row);
					}
				} 
			}
			
			if ((aString = (String)entryData.get("journalText")) != null &&
					aString.length() > 0) {
				HashMap row = new HashMap();
				row.put("kind", "journal");
				row.put("value", aString);
				newRows.add(row);
			}
		}
		
		return newRows;
	}
	
	
	/**
	 * Returns the value of the first "date" row, or null if there is none; onActivityResult uses
	 * it to tag a new entry and to reload the group.
	 */
	Date findFirstDate(ArrayList rows) {
		for (Object row : rows) {
			HashMap rowData = (HashMap)row;
			if ("date".equals(rowData.get("kind"))) {
				return (Date)rowData.get("value");
			}
		}
		
		return null;
	}
	
	/**
	 * Sizes and positions the paper background for the current
	 * scroll position and content height.
	 */
	final void updateLayout() {
		// The paper is at least scrollMin tall and at most scrollMin plus two 20 dp margins, so it
		// stays near the viewport instead of covering the whole content.
		int margin = DisplayUtil.dp(20);
		int height = (contentHeight < scrollMin ?
			scrollMin : contentHeight);
		
		if (height > scrollMin + margin + margin) {
			height = scrollMin + margin + margin;
		}
		
		int paperTop = 0;
		int bodyTop = (int)(scrollY + 0.5);
		// Near the top the paper starts at 0. Near the bottom paperTop works out to contentHeight
		// - height, so the paper ends at the content's end. Otherwise it starts one margin above
		// the view. For example, with margin 40, scrollMin 800, contentHeight 3000 and scrollY
		// 1000, the height is 880 and the paper spans 960 to 1840.
		if (bodyTop < margin) {
			paperTop = 0;
		} else {
			int paperBottom = contentHeight - bodyTop - scrollMin; 
			if (paperBottom < margin) {
				if (bodyTop < 0) {
					paperTop = 0;
				} else {
					paperTop = bodyTop + scrollMin +
						paperBottom - height;
				}
			} else {
				paperTop = bodyTop - margin;
			}
		}
		
		paperView.setLayoutParams(new AbsoluteLayout.LayoutParams(
			contentWidth, height, 0, paperTop));
	}
	
	/**
	 * Sends an ACTION_SEND intent through a chooser, with a subject picked by deck type, the share
	 * HTML as text and, when a spread is available, a rendered JPEG attachment.
	 */
	public static void shareReading(Context context, ArrayList entries, Reading reading) {
		try {
			Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
	        emailIntent.setType("message/rfc822");
	        String mySubject = "My Tarot Reading";
	        if (reading.getDeck().isLenormand()) {
	        	mySubject = "My Lenormand Reading";
            } else if (reading.getDeck().isOracle()) {
                mySubject = "My Oracle Reading";
            }
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	                mySubject);
	        // With no entry list, the single reading's data becomes the only entry.
	        if (entries == null) {
	        	entries = new ArrayList();
	        	entries.add(reading.data);
	        }
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    Html.fromHtml(buildShareText(entries, reading, false)));

	        Reading spreadForEntry = reading;
	        // Without a reading, the attachment comes from the first entry, and only if that entry
	        // has a spread.
	        if (spreadForEntry == null) {
				HashMap entryData = (HashMap)entries.get(0);
				Boolean isNull = (Boolean)entryData.get("spreadIsNull"); 
				if (isNull == null || ! isNull) {
					spreadForEntry = new Reading(entryData);
				}
	        }
	        
			if (spreadForEntry != null) {
                int darkClothColor = DisplayUtil.parseColor(
                        (String)AssetLoader.getEntry(
                        (String)spreadForEntry.data.get("clothID")).get("color"));

				// The attachment is drawn at 640 by 480 and saved at JPEG quality 50 as
				// TheSpread.jpg in the external storage root. Each share writes over the previous
				// file.
				Bitmap bitmap = spreadForEntry.getSpread().renderSpread(
					spreadForEntry.getDeck(), 640, 480,
                        Color.WHITE, Color.WHITE, darkClothColor, true);
				File dir = Environment.getExternalStorageDirectory(); 
				File imageFile = new File(dir.toString(), "TheSpread.jpg"); 
				OutputStream out = new FileOutputStream(imageFile); 
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
				out.close();
				
		        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			}

	        context.startActivity(Intent.createChooser(
	        	emailIntent, "Send e-mail..."));
		} catch (Exception e) {
			Toast.makeText(context, "Unable to send e-mail!",
				Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Escapes user text for HTML and keeps its layout. Newlines become <br>, and pairs of spaces
	 * become "&nbsp; ", so "a  b" gives "a&nbsp; b" and runs of spaces are not collapsed.
	 */
	private static void appendEscaped(StringBuilder html, String s) {
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			
			switch (c) {
			// No break follows, so '\r' falls through to the newline case: a CRLF pair gives one
			// <br>, and so does a lone CR.
			case '\r':
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					++i;
				}
			case '\n':
				html.append("<br>\n");
				break;
			case ' ':
				// Three spaces give "&nbsp; " followed by " ", so each pair keeps one visible
				// non-collapsing space.
				if (i + 1 < s.length() && s.charAt(i + 1) == ' ') {
					++i;
					html.append("&nbsp; ");
				} else {
					html.append(' ');
				}
				break;
			case '&':
				html.append("&amp;");
				break;
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			default:
				html.append(c);
			}
		}
	}
	
	// RowListener elements

	@Override
	public void onRowSelected(int which) {
	}

	@Override
	public void onDragStart(int which, float y) {
	}

	@Override
	public void onRowMoved(int from, int to) {
	}

	@Override
	public void onRowReleased(int which) {
	}

	@Override
	public void onScroll(int which, float x, float dy) {
		// dy is subtracted so content follows the finger. The upper cap is applied first, so when
		// content is shorter than scrollMin the cap goes negative and the lower clamp settles on
		// 0.
		scrollY -= dy;
		if (scrollY > contentHeight - scrollMin) {
			scrollY = contentHeight - scrollMin;
		}
		if (scrollY < 0) {
			scrollY = 0;
		}

		container.setScrollY((int)(scrollY + 0.5f));
		updateLayout();
		
		// Only one ViewportTask runs at a time; later scrolls rely on the running task.
		if (loadTask == null) {
			loadTask = new ViewportTask(this);
			loadTask.execute(0);
		}
	}

	@Override
	public void onFling(int which, float x, float dy, float speed) {
		// A fling is handled as a single scroll by dy, and speed is not used.
		onScroll(which, x, dy);
	}

	@Override
	public int getItemSpan(int which, int y) {
		// Converts a view y into content y and finds the first row top below it, so index - 1 is
		// the row under the touch. For example, y=50 with scrollY 100 gives 150; rowTops [10, 60,
		// 200] stops at index 2, which is row 1.
		y += (int)(scrollY + 0.5f);

		int index;
		for (index = 0; index < rowTops.size(); ++index) {
			if (y < (Integer)rowTops.get(index)) {
				break;
			}
		}
		
		// Touches above the first row or past the last row give 1, the same as a plain text row.
		if (index <= 0 || index > rows.size()) {
			return 1;
		}
		
		String kind = (String)((HashMap)rows.get(index - 1)).get("kind");
		
		if (kind.equals("reading")) {
			return 2;
		}
		else if (kind.equals("card")) {
			// A card row gives its slot plus 3; openRow subtracts 3 to get the slot back.
			return (Integer)((HashMap)rows.get(index - 1)).get("value") + 3;
		}

		return 1;
	}

	@Override
	public boolean onRowLongPress(int which) {
		return false;
	}

	@Override
	public void openRow(int row) {
		// 2 opens the reading table unless the view is read-only; 3 or more opens card detail for
		// slot row - 3, together with the reading map and any journal text.
		if (row == 2 && ! readOnly) {
		    Intent intent = new Intent(this, ReadingTableAct.class);
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			startActivity(intent);
		}
		else if (row >= 3) {
	        Intent intent = new Intent(this, CardDetailAct.class);
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
	        intent.putExtra("com.misatra.tarot.slot", row - 3);
	        if (journalText != null) {
		        intent.putExtra("com.misatra.tarot.journal", journalText);
	        }
	        startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			String key = data.getStringExtra("com.misatra.tarot.key");
			// A "journal" result replaces journalText only when text came back, so a null keeps
			// the previous value.
			if (key.equals("journal")) {
				String newText = data.getStringExtra("com.misatra.tarot.text");
				if (newText != null) {
					journalText = newText;
				}
			}
			if (key.equals("additional")) {
				String newText = data.getStringExtra("com.misatra.tarot.text");
				if (newText != null && newText.length() > 0) {
					// The new entry holds only the comment text and the current time, and it is
					// tagged with the group's first date as "originalDate".
					Reading addition = new Reading();
					Date firstDate = findFirstDate(rows);
					addition.data.put("originalDate", firstDate);
					addition.data.put("thisDate", new Date());
					addition.data.put("journalText", newText);
					addition.save();

					// Spins until loadTask is null so a running task is not still adding views
					// while they are rebuilt; this method never clears the field itself.
					while (loadTask != null) {
						loadTask.cancel(false);
						try {
							Thread.sleep(0);
						} catch (Exception ex) {
						}
					}
	                
	                // Keeps only the paper, then rebuilds rows, the rowTops inset and the per-row
	                // slots from the reloaded entries, in the same way as onCreate.
	                container.removeAllViews();
	                container.addView(paperView);
					
	        		entries = JournalManager.getInstance().loadEntries(firstDate);
	        		rows = buildRows(entries, reading);
	        		rowTops = new ArrayList();
	        		rowTops.add(DisplayUtil.dp(5));
	        		rowViews = new ArrayList();
	        		rowStates = new ArrayList();
	        		for (int i = 0; i < rows.size(); ++i) {
	        			rowViews.add(new ArrayList());
	        			rowStates.add(0);
	        		}
	        		
	    			loadTask = new ViewportTask(this);
	    			loadTask.execute(0);
				}
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        DisplayUtil.init(this);

        Intent intent = this.getIntent();
        // A date extra loads a whole journal group, and the first entry becomes the reading. A
        // reading map extra shows just that reading, read-only.
        Date date = (Date)intent.getSerializableExtra("com.misatra.tarot.date");
        if (date != null) {
        	entries = JournalManager.getInstance().loadEntries(date);
            reading = new Reading((HashMap)entries.get(0));
        } else {
        	HashMap readingData = (HashMap)intent.getSerializableExtra(
        		"com.misatra.tarot.reading");
        	if (readingData != null) {
        		entries = new ArrayList();
        		entries.add(readingData);
                reading = new Reading(readingData);
        	    readOnly = true;
        	} else {
        		Log.e("JournalDetail", "Nothing to display!");
        	}
        }
        
        journalText = intent.getStringExtra("com.misatra.tarot.journal");

        container = new AbsoluteLayout(this);
        container.setBackgroundColor(Color.BLACK);
        container.setOnTouchListener(new RowTouchListener(this));

		setContentView(container);
		
		scrollY = 0;

        paperView = new PaperView(this);
        paperView.setRadius(DisplayUtil.dp(20));
        paperView.setColor(TarotApp.getIntSetting("paperColor"));
        container.addView(paperView);

        // buildRows uses entries, so both sources above must have filled it. rowTops starts with
        // only the 5 dp top inset, one entry ahead of any views.
        rows = buildRows(entries, reading);
		rowTops = new ArrayList();
		rowTops.add(DisplayUtil.dp(5));
		rowViews = new ArrayList();
		rowStates = new ArrayList();
		for (int i = 0; i < rows.size(); ++i) {
			rowViews.add(new ArrayList());
			rowStates.add(0);
		}

        // No size field such as contentWidth is assigned in this method; rows are laid out from
        // the listener and the ViewportTask.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
            new LayoutReadyListener(this));
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Spread Info");
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MiscResourceIds.journal_detail, menu);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        
		if (id == android.R.id.home) {
			// Hands journalText back under key "journal", the same key and text extras that
			// onActivityResult reads.
			if (journalText != null) {
				Intent intent = new Intent();
				intent.putExtra("com.misatra.tarot.key", "journal");
				intent.putExtra("com.misatra.tarot.text", journalText);
		        setResult(RESULT_OK, intent);
			} else {
		        setResult(RESULT_OK);
			}
	        finish();
		} else if (id == ViewIds.action_comments) {
			// Requests the comment text under key "additional"; onActivityResult saves it as a new
			// entry and rebuilds the rows.
			Intent intent = new Intent(this, EditTextAct.class);
			intent.putExtra("com.misatra.tarot.key", "additional");
			intent.putExtra("com.misatra.tarot.title", "Additional Comments");
	        startActivityForResult(intent, 0);
		} else if (id == ViewIds.action_delete) {
	        new DeleteEntryDialog().show(getFragmentManager(), "TAG");
		} else if (id == ViewIds.action_share_entry ||
				id == ViewIds.action_share) {
			// Both share items send the current entries and reading.
			shareReading(this, entries, reading);
		} else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The editable view shows comments, delete and share-entry; the read-only view shows only
    	// the plain share item.
    	menu.findItem(ViewIds.action_comments).setVisible(! readOnly);
    	menu.findItem(ViewIds.action_delete).setVisible(! readOnly);
    	menu.findItem(ViewIds.action_share_entry).setVisible(! readOnly);
    	menu.findItem(ViewIds.action_share).setVisible(readOnly);
    	
    	return true;
    }
}
