/*
 * Walks the journal detail rows on a background thread. It lays out rows that fall within a wide
 * window around the scroll position and marks which rows need their views added or removed. The UI
 * thread does the actual view changes through progress updates. Row state is shared through
 * rowStates: this thread sets 2 or 3, and the UI thread sets them back to 1 or 0. The background
 * pass waits for each pending row before it touches that row.
 */
package com.misatra.tarot;

import android.os.AsyncTask;
import android.view.View;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;

/**
 * Lays out rows in the background. rowStates holds each row's state: 2 to add, 1 added, 3 to
 * remove, 0 none.
 */
class ViewportTask extends AsyncTask<Integer, Integer, Integer> {
	final JournalDetailAct activity;

	ViewportTask(JournalDetailAct act) {
		activity = act;
	}
	
	protected Integer arrangeViews(Integer... params) {
		float lastScrollY;
		// The whole pass repeats if scrollY changed while it ran, so the final window matches
		// where the user stopped.
		do {
			lastScrollY = activity.scrollY;
			// The window reaches lastIndex*2 past each edge of the viewport. For example, scrollY
			// 1000, scrollMin 800 and lastIndex 1600 give a window from -2200 to 5000.
			int windowTop = (int)(activity.scrollY - activity.lastIndex * 2 + 0.5);
			int windowBottom = (int)(activity.scrollY + activity.scrollMin + activity.lastIndex * 2 + 0.5);
			for (int i = 0; i < activity.rows.size(); i++) {
				if(isCancelled())
					break;
				// Waits until the UI thread has applied any pending add or remove for this row, so
				// a row's views are never changed from both threads at once.
				while((Integer)activity.rowStates.get(i) >= 2) {
					try {
						Thread.sleep(0);
					}
					catch(Exception ex) {
					}
				}
				// rowTops[i] is row i's top and rowTops[i+1] its bottom. The last known row
				// is always laid out so the list grows.
				if(i + 1 >= activity.rowTops.size() || ((Integer)activity.rowTops.get(i + 1) > windowTop && (Integer)activity.rowTops.get(i) < windowBottom)) {
					// Only rows with no added views, plus the newest row whose bottom is not yet
					// known, are laid out again.
					if(i + 1 >= activity.rowTops.size() || 
							((Integer)activity.rowStates.get(i) == 0 && ((Integer)activity.rowTops.get(i) < windowBottom && 
									(Integer)activity.rowTops.get(i + 1) > windowTop))) {
						int rowBottom = activity.appendRow(i, (ArrayList)activity.rowViews.get(i));
						// The first time a row is measured, its bottom becomes the next row's top,
						// and the content height gets 5dp of padding below it.
						if(i + 1 == activity.rowTops.size()) {
							activity.rowTops.add(rowBottom);
							activity.contentHeight = rowBottom + DisplayUtil.dp(5);
						}
						// A row in the window is queued for adding. One that turned out to be
						// outside it drops its new views right away.
						if(rowBottom > windowTop && (Integer)activity.rowTops.get(i) < windowBottom)
							activity.rowStates.set(i, 2);
						else
							((ArrayList)activity.rowViews.get(i)).clear();
					}
				}
				else if((Integer)activity.rowStates.get(i) == 1)
					activity.rowStates.set(i, 3);
				// Each row that has a pending change is sent to the UI thread.
				if((Integer)activity.rowStates.get(i) >= 2)
					publishProgress(i);
			}
		} while(lastScrollY != activity.scrollY);
		return 0;
	}
	
	protected void finishLayout(Integer args) {
		// Clearing loadTask tells the activity that no layout pass is running.
		activity.loadTask = null;
	}

	protected void cancelLayout(Integer args) {
		activity.loadTask = null;
	}
	
	/**
	 * Runs on the UI thread. It applies the pending state of one row and then refreshes the
	 * layout. Calls without exactly one valid row index are ignored.
	 */
	protected void updateViews(Integer... rows) {
		if(rows == null || rows.length != 1)
			return;
		int row = rows[0];
		if(row < 0 || row >= activity.rows.size())
			return;
		ArrayList views = (ArrayList)activity.rowViews.get(row);
		if((Integer)activity.rowStates.get(row) == 2) {
			// Views are added in reverse order of their list.
			for (int j = views.size() - 1; j >= 0; j--) {
				View v = (View)views.get(j);
				activity.container.addView(v);
			}
			activity.rowStates.set(row, 1);
		}
		else if((Integer)activity.rowStates.get(row) == 3) {
			for (int j = views.size() - 1; j >= 0; j--) {
				View v = (View)views.get(j);
				activity.container.removeView(v);
				// The row's view list is emptied as its views are removed, so appendRow fills it
				// fresh when the row comes back into the window.
				views.remove(j);
			}
			activity.rowStates.set(row, 0);
		}
		activity.updateLayout();
	}

	// AsyncTask overrides

	@Override
	protected Integer doInBackground(Integer... params) {
		return arrangeViews(params);
	}

	@Override
	protected void onCancelled(Integer result) {
		cancelLayout(result);
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishLayout(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateViews(values);
	}
	
}
