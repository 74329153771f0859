/*
 * Keeps three PageView objects as a ring of left, center and right pages for a view pager, so
 * turning a page rotates the ring and reloads only the page that came around instead of building
 * new views. selectPages receives the pager's new position, rotates the ring, stores the center
 * bookmark in the activity, and sets pageCount and offset from the book model. getCount,
 * instantiateItem and getItemPosition all read those two fields, so the pager sees one, two or
 * three pages. setUp must run first, because every other method uses the three pages it creates.
 */
package com.misatra.tarot;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.misatra.text.Bookmark;
import com.misatra.text.PageView;
import com.misatra.util.DisplayUtil;

class BookPagerAdapter extends PagerAdapter {

    final BookReaderAct activity;
    private PageView leftPage;
    private PageView rightPage;
    private PageView centerPage;
    /**
     * Number of pages the pager shows, from 1 to 3 after selectPages.
     */
    private int pageCount;
    /**
     * 1 when the left page is hidden, else 0; adding it to a pager position gives the ring slot: 0
     * left, 1 center, 2 right.
     */
    private int offset;

    BookPagerAdapter(BookReaderAct activity) {
        super();
        this.activity = activity;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Rearrange the pages after the pager moved to a position and return the new offset.
     */
    public int selectPages(int position) {
        // Has the right edge been dragged?
        if (pageCount == 3 && position == 2 || pageCount == 2 && position == 1) {
            // The old left page moves to the right and is loaded with the page after the new
            // center, so only that one view is refilled.
            PageView temp = leftPage;
            leftPage = centerPage;
            centerPage = rightPage;
            rightPage = temp;
            rightPage.setPage(centerPage.getBookmark(), 1);
        }

        // Has the left edge been dragged?
        if (offset == 0 && position == 0) {
            // Mirror case: the old right page moves to the left and gets the page before the new
            // center.
            PageView temp = rightPage;
            rightPage = centerPage;
            centerPage = leftPage;
            leftPage = temp;
            leftPage.setPage(centerPage.getBookmark(), -1);
        }

        // Start from the full three-page set and trim it below; e.g. a bookmark that is a spread
        // and also at the end gives pageCount 1 and offset 1, so only the center page remains.
        pageCount = 3;
        offset = 0;

        // Remember page
        Bookmark mark = centerPage.getBookmark();
        activity.currentPage.setBookmark(mark);

        // Drop the page before the center one
        if (activity.bookModel.isSpread(mark)) {
            // Hiding the left page shifts every pager position one ring slot to the right.
            --pageCount;
            ++offset;
        }

        // Reduce page count if book at end
        if (activity.bookModel.isAtEnd(mark)) {
            // The right page is the one dropped here, so offset is unchanged.
            --pageCount;
        }

        return offset;
    }

    @Override
    public void startUpdate(View container) {
    }

    public int loadBookmark(Bookmark bookmark) {
        leftPage.setPage(bookmark, -1);
        centerPage.setPage(bookmark, 0);
        rightPage.setPage(bookmark, 1);
        pageCount = 3;
        // Position 1 with pageCount 3 matches neither edge test, so no rotation happens and the
        // set is only trimmed for the new bookmark.
        return this.selectPages(1);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Create pages off left, center and right of page view list
        PageView page;
        // E.g. offset 1 and position 0 give slot 1, the center page.
        switch (offset + position) {
            case 0:
                page = leftPage;
                break;
            case 2:
                page = rightPage;
                break;
            default:
                page = centerPage;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View pageView, Object object) {
        return pageView == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports where each view sits after selectPages, so the pager keeps moved views and
        // removes dropped ones through POSITION_NONE; the left page stays only when offset is 0,
        // and the right page goes when pageCount is 1, or 2 with offset 0.
        return object == leftPage
                ? offset == 0 ? 0 : POSITION_NONE
                : object == centerPage
                        ? 1 - offset
                        : object == rightPage
                                ? pageCount == 1 || pageCount == 2 && offset == 0 ? POSITION_NONE : 2 - offset
                                : 1 - offset;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved; selectPages already stores the position in
        // activity.currentPage.
        return null;
    }

    public void setUp(BookReaderAct activity) {
        // i runs -1, 0, 1, filling the left, center and right pages in that order.
        for (int i = -1; i < 2; ++i) {
            PageView pageView = new PageView(activity);

            // Set text
            pageView.setPage(this.activity.currentPage, i);
            // Tablets get wider padding, and the bottom is 12 dp more than the sides in both
            // cases.
            final int pad = DisplayUtil.dp(DisplayUtil.isTablet ? 35 : 20);
            final int bottom = DisplayUtil.dp(DisplayUtil.isTablet ? 47 : 32);
            pageView.setPadding(pad, pad, pad, bottom);
            pageView.setModel(this.activity.bookModel);

            // Populate pages
            switch (i) {
                case -1:
                    leftPage = pageView;
                    break;

                case 0:
                    centerPage = pageView;
                    break;

                case 1:
                    rightPage = pageView;
                    break;
            }
        }
        pageCount = 3;
        // Position 1 is the center with no edge dragged, so this only trims the set for the
        // current bookmark.
        this.selectPages(1);
    }

    public void releasePages() {
        // The null checks let this run before setUp has created the pages.
        if (leftPage != null) {
            leftPage.release();
        }

        if (centerPage != null) {
            centerPage.release();
        }

        if (rightPage != null) {
            rightPage.release();
        }
    }
}
