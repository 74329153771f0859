/*
 * Shows journal entries in a list whose first row is a search box. The search box is a header that
 * cannot be selected, and typing in it drives a SearchTextWatcher. onResume runs refreshList,
 * which filters the adapter by the current search text so the list matches whatever is typed.
 * Tapping an entry opens the detail screen and passes the entry's original date as the key. The
 * search text and the list's scroll state are saved and then restored in onCreate.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Date;

public class JournalAct extends Activity {

    private ListView listView;
    JournalAdapter adapter;
    private EditText searchBox;
    ArrayList entries;

    /**
     * The entry is identified to JournalDetailAct only by its "originalDate" value, passed as a
     * Date extra.
     */
    final void openJournalDetail(JournalEntry entry) {
        Intent intent = new Intent(this, JournalDetailAct.class);
        intent.putExtra("com.misatra.tarot.date",
                (Date) entry.get("originalDate"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        DisplayUtil.init(this);
        // The entry list is fetched before trimEntries runs on the manager.
        entries = JournalManager.getInstance().getEntries();
        JournalManager.getInstance().trimEntries();
        searchBox = new EditText(this);
        // Sizes are scaled by screen density; at a density of 2.0, for example, the minimum height
        // is 80 px.
        searchBox.setMinHeight((int) (40 * DisplayUtil.density));
        searchBox.setBackgroundColor(Color.WHITE);
        searchBox.setCompoundDrawablesWithIntrinsicBounds(
                DrawableIds.magglass, 0, 0, 0);
        searchBox.setCompoundDrawablePadding((int) (15 * DisplayUtil.density));
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        listView = new ListView(this);
        // Because the header is not selectable, it takes no clicks. Positions given to the item
        // click listener still count it as position 0.
        listView.addHeaderView(searchBox, null, false);
        adapter = new JournalAdapter(this);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(TarotApp.getIntSetting(
                "paperColor"));
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight((int) (1 * DisplayUtil.density));
        listView.setOnItemClickListener(new JournalItemClickListener(
                this));
        setContentView(listView);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Journal");
        searchBox.addTextChangedListener(new SearchTextWatcher(this));

        if (icicle != null) {
            Parcelable lvInfo = icicle.getParcelable("listView");
            if (lvInfo != null) {
                // The scroll state is restored before the search text is set, so filtering
                // triggered by the text change works on a list that is already positioned.
                listView.onRestoreInstanceState(lvInfo);
            }
            String savedSearch = icicle.getString("search");
            // An empty saved search is not written back, so no text-change event fires for it.
            if (savedSearch != null && savedSearch.length() > 0) {
                searchBox.setText(savedSearch, TextView.BufferType.EDITABLE);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                MiscResourceIds.plain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well as on every return to the screen, so the filter is applied
        // again each time.
        refreshList();
    }

    // Lists the entries again as the search box filters them
    void refreshList() {
        JournalFilter filter = new JournalFilter(adapter);
        // Calls both filter steps in turn on the calling thread with the current search text,
        // rather than queuing them.
        filter.publishResults(searchBox.getText(), filter.performFiltering(searchBox.getText()));
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putString("search", searchBox.getText().toString());
        // Saves the search text and the list position under the keys that onCreate reads.
        icicle.putParcelable("listView", listView.onSaveInstanceState());
    }
}
