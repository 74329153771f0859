/*
 * Draws rounded paper, then text clipped to the area inside the padding, then, for a book page, a
 * page number. Book mode wins whenever a book is set: the page shown is the one holding mark,
 * moved by delta and kept within the book, and it is found again on every draw, so after
 * repagination it still holds the same text. Scrolling mode builds its own layout when needed and
 * rebuilds it when the width changes. A touch is taken only when it starts on a link, and a click
 * fires only if the finger lifts on the same link.
 */
package com.misatra.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.misatra.tarot.Prefs;

/**
 * HTML on paper, in one of two ways: a scrolling page (setHtml, setScrollY, getTotalHeight) or
 * one page of a Book (setModel, setPage). Tapped links reach the LinkListener, which is the
 * Context itself when it is one and none is given.
 */
public class PageView extends View {
	private LinkListener listener;
	private final Paint paper = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Corner radius of the paper in pixels; 0 gives square corners.
	 */
	private int radius;

	// Scrolling page
	private String html;
	private String basePath;
	/**
	 * Built from html when needed; cleared by setHtml and setPadding so the next use rebuilds it.
	 */
	private StaticLayout layout;

	// Book page: delta pages from mark
	private Book book;
	/**
	 * A private copy, so later changes to the caller's Bookmark don't move this page.
	 */
	private final Bookmark mark = new Bookmark();
	private int delta;
	/**
	 * URL under ACTION_DOWN, or null when the touch did not start on a link.
	 */
	private String downLink;

	public PageView(Context context) {
		this(context, context instanceof LinkListener ? (LinkListener) context : null);
	}

	public PageView(Context context, LinkListener listener) {
		super(context);
		this.listener = listener;
		// Paper colour until setPaperColor; a chapter's own colour replaces it while that chapter
		// is drawn.
		paper.setColor(0xFFFEF3E3);
	}

	public void setHtml(String html, String basePath) {
		this.html = html;
		this.basePath = basePath;
		layout = null;
		invalidate();
	}

	public void setPaperColor(int color) {
		paper.setColor(color);
		invalidate();
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		// Padding changes the text width, so the scrolling layout must be rebuilt.
		layout = null;
	}

	private int textWidth() {
		// Before the view has a width the screen width is used, so getTotalHeight gives a height
		// early; the layout is rebuilt once the real width differs.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width - getPaddingLeft() - getPaddingRight();
	}

	private StaticLayout scrollLayout() {
		if (html == null)
			return null;
		int width = textWidth();
		// Compared with max(width, 1) because HtmlText.layout raises smaller widths to 1; a change
		// of Prefs.fontSize alone does not rebuild.
		if (layout == null || layout.getWidth() != Math.max(width, 1)) {
			TextPaint paint = HtmlText.paint(HtmlText.textSize(getContext(), Prefs.fontSize));
			layout = HtmlText.layout(HtmlText.parse(getContext(), html, basePath, width), paint, width);
		}
		return layout;
	}

	// Height of the whole scrolling page with its padding
	public int getTotalHeight() {
		StaticLayout l = scrollLayout();
		return (l == null ? 0 : l.getHeight()) + getPaddingTop() + getPaddingBottom();
	}

	public void setModel(Book book) {
		this.book = book;
		invalidate();
	}

	public void setPage(Bookmark mark, int delta) {
		this.mark.setBookmark(mark);
		this.delta = delta;
		invalidate();
	}

	private int pageIndex() {
		// A delta past either end shows the first or last page.
		return Math.max(0, Math.min(book.getPageCount() - 1, book.getPageIndex(mark) + delta));
	}

	// The start of the page shown (of the mark given until there is a book)
	public Bookmark getBookmark() {
		if (book == null)
			return new Bookmark(mark.chapter, mark.offset);
		return book.getPage(pageIndex());
	}

	/**
	 * Afterwards only the paper is drawn until new content is set.
	 */
	public void release() {
		book = null;
		html = null;
		layout = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paper and clip follow the scroll position so they cover the visible area.
		int top = getScrollY();
		int page = book == null ? -1 : pageIndex();
		Bookmark start = page < 0 ? null : book.getPage(page);
		int color = paper.getColor();
		// A chapter colour of 0 keeps the view's own; that colour is put back after drawing, so
		// the chapter colour never sticks.
		if (start != null && book.getPaperColor(start.chapter) != 0)
			paper.setColor(book.getPaperColor(start.chapter));
		rect.set(0, top, getWidth(), top + getHeight());
		canvas.drawRoundRect(rect, radius, radius, paper);
		paper.setColor(color);

		// A line belongs to one page: the text is cut at the page's own bottom
		int bottom = getHeight() - getPaddingBottom();
		if (page >= 0)
			bottom = Math.min(bottom, getPaddingTop() + book.getPageBottom(page) - book.getPageTop(page));
		canvas.save();
		canvas.clipRect(getPaddingLeft(), top + getPaddingTop(), getWidth() - getPaddingRight(), top + bottom);
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (page >= 0) {
			// Shifting up by the page top puts the page's first line at the padding edge.
			canvas.translate(0, -book.getPageTop(page));
			book.getLayout(page).draw(canvas);
		} else if (scrollLayout() != null) {
			layout.draw(canvas);
		}
		canvas.restore();

		if (page >= 0) {
			// The page number always uses the small size and sits a third of the bottom padding
			// above the bottom edge.
			TextPaint number = HtmlText.paint(HtmlText.textSize(getContext(), 0));
			number.setColor(0xFF808080);
			number.setTextAlign(Paint.Align.CENTER);
			canvas.drawText((page + 1) + " / " + book.getPageCount(), getWidth() / 2f,
					getHeight() - getPaddingBottom() / 3f, number);
		}
	}

	// A book page is read out as its text
	@Override
	public CharSequence getContentDescription() {
		// A book page is read aloud from its plain text, not from any description set on the view.
		return book != null ? book.getPageText(pageIndex()) : super.getContentDescription();
	}

	// The link under a point of the view, or null
	private String linkAt(float x, float y) {
		// The point moves into layout coordinates: padding off, then the page top or scroll offset
		// added.
		x -= getPaddingLeft();
		y -= getPaddingTop();
		if (book != null) {
			int page = pageIndex();
			y += book.getPageTop(page);
			// A point below the page's last line would fall on the next page, which is not shown.
			if (y >= book.getPageBottom(page))
				return null;
			return HtmlText.linkAt(book.getLayout(page), (int) x, (int) y);
		}
		return HtmlText.linkAt(scrollLayout(), (int) x, (int) y + getScrollY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch that starts on a link is taken; others stay with the parents (paging, swipes).
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Without a listener no touch is taken, so every gesture passes to the parents.
			downLink = listener == null ? null : linkAt(event.getX(), event.getY());
			return downLink != null;
		case MotionEvent.ACTION_UP:
			// Lifting on another link or off any link gives no click.
			if (downLink != null && downLink.equals(linkAt(event.getX(), event.getY())))
				listener.onLinkClicked(downLink);
			downLink = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			downLink = null;
			return true;
		}
		// Other events, such as moves, stay with this view only while a link is held.
		return downLink != null;
	}
}
