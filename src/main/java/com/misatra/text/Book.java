/*
 * Splits the HTML once, in the constructor, into per-chapter strings with titles, ids and paper
 * colours, and lays pages out only when asked. paginate builds one StaticLayout per chapter and
 * cuts it into pages by whole lines; every page query calls it first. setPageSize and setTextSize
 * only drop the layouts, so the next query paginates again. Pages are numbered across the whole
 * book; firstPage, pageChapter and pageLine map between page numbers and chapter lines, and a
 * Bookmark finds its page by character offset.
 */
package com.misatra.text;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A book's HTML cut into chapters and laid out in pages of one size. A chapter starts at each
 * <chapter title="..." id="..." paperColor=#RRGGBB> tag (without them, at each <h1>); its title is
 * the title attribute or its first heading. Every chapter starts on a new page. The first page is
 * the spread the book opens on: nothing lies before it.
 */
public class Book {
	private static final Pattern CHAPTER = Pattern.compile("(?i)<chapter\\b[^>]*>");
	private static final Pattern H1 = Pattern.compile("(?i)<h1\\b");
	private static final Pattern HEADING = Pattern.compile("(?is)<h[1-3]\\b[^>]*>(.*?)</h[1-3]>");
	/**
	 * Matches a whole head, style or script element, or any single tag; removing these shows
	 * whether text before the first chapter holds anything visible.
	 */
	private static final Pattern HIDDEN = Pattern.compile("(?is)<(head|style|script)\\b.*?</\\1>|<[^>]*>");

	private final Context context;
	private final String basePath;
	private final ArrayList<String> html = new ArrayList<String>();
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Integer> paperColors = new ArrayList<Integer>();

	/**
	 * Defaults used until setPageSize and setTextSize give real values.
	 */
	private int width = 300;
	private int height = 400;
	private float textSize = 16;

	// Filled by paginate(): each chapter's layout, its first page, and each page's chapter and line
	private StaticLayout[] layouts;
	/**
	 * Has one more entry than there are chapters, the total page count, so firstPage[c + 1] ends
	 * chapter c's pages even for the last chapter.
	 */
	private int[] firstPage;
	private int[] pageChapter;
	private int[] pageLine;

	public Book(Context context, String text, String basePath) {
		this.context = context;
		this.basePath = basePath;
		if (text == null)
			text = "";
		// Boundaries are the start of every <chapter> tag, or, when there are none, of every <h1>.
		ArrayList<Integer> starts = new ArrayList<Integer>();
		Matcher m = CHAPTER.matcher(text);
		while (m.find())
			starts.add(m.start());
		if (starts.isEmpty())
			for (m = H1.matcher(text); m.find();)
				starts.add(m.start());
		// Text before the first boundary becomes its own chapter only if something visible
		// remains: "<p>Intro</p><h1>A</h1>" gives two chapters, while "<head>…</head><h1>A" gives
		// one and the leading markup is dropped; null text gives one empty chapter titled "Chapter
		// 1".
		if (starts.isEmpty() || HIDDEN.matcher(text.substring(0, starts.get(0))).replaceAll("").trim().length() > 0)
			starts.add(0, 0);
		// The end offset lets each chapter run up to the next start.
		starts.add(text.length());
		for (int i = 0; i + 1 < starts.size(); i++) {
			String part = text.substring(starts.get(i), starts.get(i + 1));
			Matcher tag = CHAPTER.matcher(part);
			// Only a <chapter> tag at the very start of the part counts.
			String open = tag.lookingAt() ? tag.group() : "";
			String title = attribute(open, "title");
			Matcher heading = HEADING.matcher(part);
			if (title == null && heading.find())
				title = heading.group(1);
			// Title HTML becomes plain text, so entities are resolved and inline tags dropped.
			title = title == null ? "" : Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString().trim();
			titles.add(title.length() > 0 ? title : "Chapter " + (i + 1));
			names.add(attribute(open, "id"));
			// A colour that is absent or fails to parse leaves 0, which getPaperColor's callers
			// take as no colour of its own.
			int paper = 0;
			try {
				paper = Color.parseColor(attribute(open, "paperColor"));
			} catch (RuntimeException e) {
				// no colour of its own
			}
			paperColors.add(paper);
			html.add(part);
		}
	}

	private static String attribute(String tag, String name) {
		// The value may be double-quoted, single-quoted or bare up to whitespace or '>', landing
		// in group 2, 3 or 4; name goes into the pattern unescaped.
		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	}

	// Text size in pixels for Prefs.fontSize 0 (small), 1 (medium) or 2 (large)
	public static float textSize(Context context, int fontSize) {
		return HtmlText.textSize(context, fontSize);
	}

	public int getChapterCount() {
		return html.size();
	}

	public String getChapterTitle(int chapter) {
		return titles.get(chapter);
	}

	// The chapter whose id or title is name, or -1
	public int findChapter(String name) {
		// Ids compare exactly and titles ignoring case; the first match wins, and name must not be
		// null.
		for (int i = 0; i < titles.size(); i++)
			if (name.equals(names.get(i)) || name.equalsIgnoreCase(titles.get(i)))
				return i;
		return -1;
	}

	// The chapter's own paper colour, or 0
	public int getPaperColor(int chapter) {
		return paperColors.get(chapter);
	}

	// Sets the size of the text area of a page; true when the pages change
	public boolean setPageSize(int pageWidth, int pageHeight) {
		// Non-positive sizes are ignored, so a view that is not yet measured keeps the current
		// pages.
		if (pageWidth <= 0 || pageHeight <= 0 || pageWidth == width && pageHeight == height)
			return false;
		width = pageWidth;
		height = pageHeight;
		layouts = null;
		return true;
	}

	// Sets the text size in pixels; true when the pages change
	public boolean setTextSize(float size) {
		if (size == textSize)
			return false;
		textSize = size;
		layouts = null;
		return true;
	}

	private void paginate() {
		if (layouts != null)
			return;
		int count = html.size();
		// Built in a local array and stored only at the end, so layouts stays null until every
		// chapter is laid out.
		StaticLayout[] laid = new StaticLayout[count];
		firstPage = new int[count + 1];
		ArrayList<int[]> pages = new ArrayList<int[]>();
		for (int c = 0; c < count; c++) {
			StaticLayout layout = laid[c] = HtmlText.layout(HtmlText.parse(context, html.get(c), basePath, width),
					HtmlText.paint(textSize), width);
			firstPage[c] = pages.size();
			int line = 0;
			// The do-while gives every chapter at least one page, even an empty one.
			do {
				pages.add(new int[] { c, line });
				int top = layout.getLineTop(line);
				// At least one line a page, then as many as fit
				for (line++; line < layout.getLineCount() && layout.getLineBottom(line) - top <= height;)
					line++;
			} while (line < layout.getLineCount());
		}
		firstPage[count] = pages.size();
		pageChapter = new int[pages.size()];
		pageLine = new int[pages.size()];
		for (int p = 0; p < pages.size(); p++) {
			pageChapter[p] = pages.get(p)[0];
			pageLine[p] = pages.get(p)[1];
		}
		layouts = laid;
	}

	public int getPageCount() {
		paginate();
		return pageLine.length;
	}

	// The number of the page holding mark, from 0
	public int getPageIndex(Bookmark mark) {
		paginate();
		// The chapter and offset are clamped, so a bookmark from other text still maps to a page.
		int chapter = Math.max(0, Math.min(layouts.length - 1, mark.chapter));
		StaticLayout layout = layouts[chapter];
		int line = layout.getLineForOffset(Math.max(0, Math.min(layout.getText().length(), mark.offset)));
		int page = firstPage[chapter];
		// Moves forward within the chapter to the last page whose first line is not after the
		// offset's line.
		while (page + 1 < firstPage[chapter + 1] && pageLine[page + 1] <= line)
			page++;
		return page;
	}

	// The start of page index (kept within the book)
	public Bookmark getPage(int index) {
		paginate();
		index = Math.max(0, Math.min(pageLine.length - 1, index));
		// The offset is the first character of the page's first line.
		return new Bookmark(pageChapter[index], layouts[pageChapter[index]].getLineStart(pageLine[index]));
	}

	/**
	 * The index is not clamped; it must lie in 0 to getPageCount() - 1.
	 */
	StaticLayout getLayout(int index) {
		paginate();
		return layouts[pageChapter[index]];
	}

	int getPageTop(int index) {
		// getLayout runs before pageLine is read, so pagination is done first.
		return getLayout(index).getLineTop(pageLine[index]);
	}

	int getPageBottom(int index) {
		StaticLayout layout = getLayout(index);
		// The last page of a chapter runs to the layout's full height; any other page ends where
		// the next page's first line begins.
		return index + 1 < firstPage[pageChapter[index] + 1] ? layout.getLineTop(pageLine[index + 1]) : layout.getHeight();
	}

	String getPageText(int index) {
		StaticLayout layout = getLayout(index);
		int end = index + 1 < firstPage[pageChapter[index] + 1] ? layout.getLineStart(pageLine[index + 1])
				: layout.getText().length();
		return layout.getText().subSequence(layout.getLineStart(pageLine[index]), end).toString();
	}

	public boolean isSpread(Bookmark mark) {
		// True only for page 0 of the whole book.
		return getPageIndex(mark) == 0;
	}

	public boolean isAtEnd(Bookmark mark) {
		return getPageIndex(mark) >= getPageCount() - 1;
	}
}
