/*
 * Builds the new-reading screen: a question field above a list of rows. The list has fixed rows
 * for where cards are drawn from and for the significator, then a header, then one row per SPREAD
 * asset entry. A spread row or the Draw action builds a Reading with the typed question and passes
 * it to startReading. startReading shuffles the pack, then picks the next screen from the
 * significator setting and the Prefs draw options. Returning to this screen refreshes the rows, so
 * the tag lines show the current settings.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misatra.util.AudioPlayer;
import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Starts a reading: the question above rows for where the cards are drawn from, the significator
 * and the spreads to choose from. Draw starts a reading with no spread.
 */
public class NewReadingAct extends Activity {
	/**
	 * Raw list of row maps. Fixed rows carry only kind and title, while spread rows are the
	 * AssetLoader entries themselves, read here for kind, id, title and tagLine. A row's index is
	 * its list position.
	 */
	ArrayList items;
	ListView listView;
	BaseAdapter menuAdapter;
	EditText questionField;
	/**
	 * Kept across recreation through onSaveInstanceState and restored in onCreate.
	 */
	boolean audioPlayed;

	/**
	 * A header row matches no branch and does nothing, and the adapter also disables header rows.
	 */
	void onItemActivated(HashMap item) {
		String kind = (String)item.get("kind");
		if (kind.equals("SPREAD"))
			start((String)item.get("id"));
		else if (kind.equals("drawFrom"))
			new DrawFromDialog().show(getFragmentManager(), "drawFrom");
		else if (kind.equals("significator")) {
			Intent intent = new Intent(this, ExploreAct.class);
			// Any change made in this mode shows up when this screen resumes, because onResume
			// refreshes the rows.
			intent.putExtra("com.misatra.tarot.mode", "settings-significator");
			startActivity(intent);
		}
	}

	// A reading of the question asked, with the spread given or none
	private void start(String spreadId) {
		Reading reading = new Reading();
		// A null id, from the Draw action, keeps the FreeForm spread that Reading() sets.
		if (spreadId != null)
			reading.setSpread(spreadId);
		// The question is read when the reading starts, so text typed up to that moment is
		// included.
		reading.data.put("question", questionField.getText().toString());
		startReading(this, reading);
	}

	/**
	 * A significator to prompt for is picked first (ExploreAct calls back here with it). Then the
	 * shuffled pack goes to the cards chosen by slot, straight to the table to draw its face-down
	 * cards when so chosen or when the shuffle is skipped, or else to the shuffle and cut.
	 */
	static void startReading(Activity activity, Reading reading) {
		Intent intent;
		// The shuffle comes before the branch, so every next screen receives a shuffled pack
		// inside the reading's map.
		reading.getPack().shuffle();
		// The boxed comparison avoids unboxing a missing value. For example, with
		// Prefs.significator at -1 and noSignificator off, the user is first sent to pick a
		// significator in ExploreAct.
		if (Integer.valueOf(-1).equals(reading.data.get("significator")) && !TarotApp.isEnabled("noSignificator")) {
			intent = new Intent(activity, ExploreAct.class);
			intent.putExtra("com.misatra.tarot.mode", "reading-significator");
		} else if (Prefs.drawFrom == 2)
			intent = new Intent(activity, PickBySlotAct.class);
		else if (Prefs.drawFrom == 1 || Prefs.skipShuffle) {
			intent = new Intent(activity, ReadingTableAct.class);
			// Only this branch marks the table as owner, which makes its Up action return to the
			// main menu.
			intent.putExtra("com.misatra.tarot.owner", true);
		} else
			intent = new Intent(activity, ShuffleAct.class);
		// toMap carries the pack order, so the shuffle done above reaches the next screen.
		intent.putExtra("com.misatra.tarot.reading", reading.toMap());
		activity.startActivity(intent);
	}

	private void addRow(String kind, String title) {
		HashMap row = new HashMap();
		row.put("kind", kind);
		row.put("title", title);
		items.add(row);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioPlayed = savedInstanceState != null && savedInstanceState.getBoolean("audioPlayed");

		items = new ArrayList();
		addRow("drawFrom", "Draw From");
		// Left out under the same flag that startReading checks, so no significator row appears
		// when prompting for one is switched off.
		if (!TarotApp.isEnabled("noSignificator"))
			addRow("significator", "Significator");
		addRow("header", "Choose a Spread");
		// Spread rows are added in the order AssetLoader lists them, after the header.
		for (Object index : AssetLoader.getItemsOfKind("SPREAD"))
			items.add(AssetLoader.getEntries().get((Integer)index));

		// The question above the list, which hands the focus it gains to the question
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		questionField = new EditText(this);
		questionField.setHint("Your question");
		layout.addView(questionField);
		listView = new ListView(this);
		menuAdapter = new RowAdapter();
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new ReadingItemClickListener(this));
		listView.setOnFocusChangeListener(new FocusRequestListener(this));
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new FirstLayoutListener(this));
		// A height of 0 with weight 1 makes the list fill all the space below the question field.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("New Reading");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MiscResourceIds.new_reading, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Exactly one of the two items is visible: mute while usage prompts are on, sound while
		// they are off.
		menu.findItem(ViewIds.action_mute).setVisible(Prefs.usagePrompts);
		menu.findItem(ViewIds.action_sound).setVisible(!Prefs.usagePrompts);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			AudioPlayer.stop();
			finish();
		} else if (id == ViewIds.action_mute || id == ViewIds.action_sound) {
			// Choosing sound turns prompts on and choosing mute turns them off;
			// invalidateOptionsMenu re-runs onPrepareOptionsMenu so the visible item swaps.
			Prefs.setUsagePrompts(id == ViewIds.action_sound);
			if (!Prefs.usagePrompts)
				AudioPlayer.stop();
			invalidateOptionsMenu();
		} else if (id == ViewIds.action_draw)
			start(null);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onPause() {
		// Playback pauses with the screen and resumes in onResume.
		AudioPlayer.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AudioPlayer.resume();
		// The significator may have been changed meanwhile
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		savedState.putBoolean("audioPlayed", audioPlayed);
	}

	// The rows of items; row ids are their indices in items
	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled, so they cannot be tapped or focused as items.
			return !"header".equals(((HashMap)items.get(position)).get("kind"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may have shown a header or a normal row before, so every colour and
			// text below is set on each call.
			View row = convertView != null ? convertView : View.inflate(NewReadingAct.this, LayoutIds.explore_item, null);
			HashMap item = (HashMap)items.get(position);
			String kind = (String)item.get("kind");
			String tagLine = (String)item.get("tagLine");
			if (kind.equals("drawFrom"))
				tagLine = getResources().getStringArray(PreferenceArrayIds.draw_from_preference)[Prefs.drawFrom];
			else if (kind.equals("significator")) {
				// Negative settings are modes: -1 prompt, -2 drawn, -3 none, -4 special card
				String[] modes = { "Prompt at start of reading", "Drawn during reading", "None", "Special significator card" };
				// For example, a significator of -2 gives modes[1], "Drawn during reading"; -5 or
				// lower falls past the array and shows "None"; 0 or above shows that card's title.
				tagLine = Prefs.significator >= 0 ? Deck.getInstance().getCardTitle(Prefs.significator)
						: -Prefs.significator <= modes.length ? modes[-Prefs.significator - 1] : "None";
			}
			boolean header = kind.equals("header");
			row.setBackgroundColor(header ? TarotApp.getIntSetting("headerColor") : Color.TRANSPARENT);
			TextView title = (TextView)row.findViewById(ViewIds.explore_title);
			title.setTextColor(header ? Color.WHITE : TarotApp.getIntSetting("textColor"));
			title.setText((String)item.get("title"));
			((TextView)row.findViewById(ViewIds.explore_tag_line)).setText(tagLine);
			return row;
		}
	}
}
