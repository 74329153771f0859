/*
 * Maps the small, medium and large menu items to the values 0, 1 and 2 passed to
 * activity.onPrefChanged.
 */
package com.misatra.tarot;

import android.view.MenuItem;
import android.widget.PopupMenu;

class BookReaderMenuListener implements PopupMenu.OnMenuItemClickListener {

    final BookReaderAct activity;

    BookReaderMenuListener(BookReaderAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_small) {
            activity.onPrefChanged(0);
        } else if (id == R.id.action_medium) {
            activity.onPrefChanged(1);
        } else if (id == R.id.action_large) {
            activity.onPrefChanged(2);
        }
        // Returns true for any item, so unlisted items are consumed too.
        return true;
    }
}
