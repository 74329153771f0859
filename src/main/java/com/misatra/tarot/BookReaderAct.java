/*
 * Reads a book asset page by page in a ViewPager that holds only a few pages at a time and is
 * re-centred after each turn. The Bookmark currentPage, a chapter and a text offset, is the
 * reading position. It survives rotation through the saved state. Every relayout, whether from a
 * new pager size in onLayoutChange or a new font size in onPrefChanged, goes through showPage,
 * which rebuilds the pages around it. Turns are settled in run, which is posted from
 * onPageSelected or called once scrolling goes idle.
 */
package com.misatra.tarot;

import com.misatra.text.Book;
import com.misatra.text.Bookmark;
import com.misatra.text.LinkListener;
import com.misatra.util.DisplayUtil;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.HashMap;

/**
 * A BOOK asset ("com.misatra.tarot.assetid") read page by page: a ViewPager over the three
 * PageViews of BookPagerAdapter. A turn is settled once the pager rests (run), the pages are laid
 * out again when the pager's size or the font size changes, and the contents jump to a chapter.
 */
public class BookReaderAct extends Activity implements ViewPager.OnPageChangeListener,
		View.OnLayoutChangeListener, DialogInterface.OnClickListener, LinkListener, Runnable {
	Book bookModel;
	Bookmark currentPage;
	ViewPager pager;
	BookPagerAdapter adapter;
	/**
	 * Last state reported to onPageScrollStateChanged. onPageSelected reads it to tell a jump made
	 * by setCurrentItem (still idle) from a swipe that is still moving.
	 */
	private int scrollState;
	/**
	 * Set when the pager's page size changed. The next run then rebuilds the pages around
	 * currentPage instead of settling a turn.
	 */
	private boolean relayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);

		String id = getIntent().getStringExtra("com.misatra.tarot.assetid");
		// With no asset id the reader opens the built-in manual.
		if (id == null)
			id = "Manual-BOOK";
		HashMap entry = AssetLoader.getEntry(id);
		// An unknown id closes the activity before adapter is set, which is why onDestroy checks
		// adapter for null.
		if (entry == null) {
			finish();
			return;
		}
		bookModel = new Book(this, AssetLoader.readAssetText(AssetLoader.getFileName(id)),
				(String) entry.get("path"));
		bookModel.setTextSize(textSize());
		// A first guess at the page; the pager's layout gives the real one.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int pad = DisplayUtil.dp(DisplayUtil.isTablet ? 35 : 20);
		// The width is the screen less the side padding on both sides. The height subtracts 80 dp,
		// the padding once, and a further 47 dp on tablets or 32 dp on phones.
		bookModel.setPageSize(metrics.widthPixels - 2 * pad,
				metrics.heightPixels - DisplayUtil.dp(80) - pad - DisplayUtil.dp(DisplayUtil.isTablet ? 47 : 32));

		currentPage = new Bookmark();
		// A restored instance resumes at the saved chapter and offset; otherwise the Bookmark's
		// no-argument constructor gives the starting place.
		if (savedInstanceState != null)
			currentPage = new Bookmark(savedInstanceState.getInt("com.misatra.tarot.chapter"),
					savedInstanceState.getInt("com.misatra.tarot.offset"));

		ActionBar bar = getActionBar();
		if (bar != null)
			bar.setTitle((String) entry.get("title"));

		pager = new ViewPager(this);
		pager.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		adapter = new BookPagerAdapter(this);
		// setUp is handed this activity and lays out pages at the guessed size, so the place is
		// copied first and written back into currentPage once setUp returns.
		Bookmark place = new Bookmark(currentPage.chapter, currentPage.offset);
		adapter.setUp(this);
		// The pages at the guessed size do not move the place read
		currentPage.setBookmark(place);
		pager.setAdapter(adapter);
		// The page holding the bookmark sits at item 1 - getOffset: an offset of 0 puts it at item
		// 1, an offset of 1 at item 0.
		pager.setCurrentItem(1 - adapter.getOffset(), false);
		pager.addOnPageChangeListener(this);
		pager.addOnLayoutChangeListener(this);
		setContentView(pager);
	}

	private float textSize() {
		return Book.textSize(this, Prefs.fontSize);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.misatra.tarot.chapter", currentPage.chapter);
		outState.putInt("com.misatra.tarot.offset", currentPage.offset);
	}

	@Override
	protected void onDestroy() {
		// adapter is null when onCreate stopped early for an unknown asset id.
		if (adapter != null)
			adapter.releasePages();
		super.onDestroy();
	}

	// Shows the page holding mark, with the pages around it; mark stays the place read, so that
	// pages laid out again at another size come back to the same text
	void showPage(Bookmark mark) {
		// mark is often currentPage itself, so a copy goes to the adapter and currentPage is set
		// from that copy last.
		Bookmark place = new Bookmark(mark.chapter, mark.offset);
		int offset = adapter.loadBookmark(place);
		// The pager is told of the new pages before it is moved, and the move is not animated, so
		// no turn shows.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(1 - offset, false);
		currentPage.setBookmark(place);
	}

	// Settles a turn or lays the pages out again
	@Override
	public void run() {
		// A pending relayout takes precedence over a turn, because showPage already re-centres on
		// currentPage.
		if (relayout) {
			relayout = false;
			showPage(currentPage);
		} else if (pager.getCurrentItem() != 1 - adapter.getOffset()) {
			int offset = adapter.selectPages(pager.getCurrentItem());
			adapter.notifyDataSetChanged();
			pager.setCurrentItem(1 - offset, false);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// A page reached without a scroll (setCurrentItem) is settled at once, a swiped one once it rests.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE)
			pager.post(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		// Settled directly rather than posted, since the pager has stopped moving by the time it
		// reports idle.
		if (state == ViewPager.SCROLL_STATE_IDLE)
			run();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// The padding of the first child page is subtracted, so Book gets the text area inside a
		// page. When setPageSize reports a change, the relayout is posted rather than run inside
		// the layout callback.
		View page = pager.getChildAt(0);
		if (page != null && bookModel.setPageSize(right - left - page.getPaddingLeft() - page.getPaddingRight(),
				bottom - top - page.getPaddingTop() - page.getPaddingBottom())) {
			relayout = true;
			pager.post(this);
		}
	}

	void onPrefChanged(int fontSize) {
		// Both calls must report a change before the pages are rebuilt; the && skips setTextSize
		// when the stored font size did not change.
		if (Prefs.setFontSize(fontSize) && bookModel.setTextSize(textSize()))
			showPage(currentPage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MiscResourceIds.book_reader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == ViewIds.action_toc) {
			String[] titles = new String[bookModel.getChapterCount()];
			for (int i = 0; i < titles.length; i++)
				titles[i] = bookModel.getChapterTitle(i);
			new AlertDialog.Builder(this).setTitle("Contents").setItems(titles, this).show();
		} else if (id == ViewIds.action_font) {
			View anchor = findViewById(ViewIds.action_font);
			PopupMenu popup = new PopupMenu(this, anchor != null ? anchor : pager);
			popup.inflate(MiscResourceIds.font_size);
			// The popup item at index Prefs.fontSize is checked, so the font-size menu lists its
			// items in the order of the fontSize values.
			popup.getMenu().getItem(Prefs.fontSize).setCheckable(true).setChecked(true);
			popup.setOnMenuItemClickListener(new BookReaderMenuListener(this));
			popup.show();
		} else if (id == android.R.id.home) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// A chapter chosen from the contents
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the tapped title, and the titles were filled in chapter order, so
		// it is the chapter index.
		showPage(new Bookmark(which, 0));
	}

	// "#name" opens the book's chapter of that id or title; web and market links open outside.
	@Override
	public void onLinkClicked(String url) {
		if (url.startsWith("#")) {
			// A negative result from findChapter means no match, and the link is then ignored.
			int chapter = bookModel.findChapter(url.substring(1));
			if (chapter >= 0)
				showPage(new Bookmark(chapter, 0));
		} else {
			try {
				// When no app takes the URI, startActivity throws ActivityNotFoundException, a
				// RuntimeException, and the reader stays open.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (RuntimeException e) {
				// nothing handles it
			}
		}
	}
}
