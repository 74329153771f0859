/*
 * Shows one list of card settings, chosen by the mode extra. prefMode is 0 for backs (also for a
 * missing or unknown mode), 1 for optional cards, 2 for man/woman cards and 3 for the alternates
 * of one slot. The adapter and the item listener are both handed this activity, and its package
 * fields deck, prefMode, slot and slotOptions are all set before either is created.
 */
package com.misatra.tarot;

import java.util.ArrayList;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.misatra.util.DisplayUtil;

/**
 * Lists the card backs, the optional cards, the man/woman choices or the cards that can stand in
 * one slot, as the "com.misatra.tarot.mode" extra says: "backs", "optional", "man-woman" or
 * "alternates" (with the slot in "com.misatra.tarot.slot").
 */
public class CardPrefsAct extends Activity {
	/**
	 * Stays 0 unless the mode matches one of the other three.
	 */
	int prefMode;
	Deck deck;
	CardPrefsAdapter optionAdapter;
	int slot;
	ArrayList slotOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayUtil.init(this);

		deck = Deck.getInstance();
		Intent intent = getIntent();
		String mode = intent.getStringExtra("com.misatra.tarot.mode");
		String title = "Card Back";
		if ("optional".equals(mode)) {
			prefMode = 1;
			title = "Optional Cards";
		} else if ("man-woman".equals(mode)) {
			prefMode = 2;
			title = "Man/Woman Cards";
		} else if ("alternates".equals(mode)) {
			prefMode = 3;
			title = "Alternate Cards";
			// -1 when the extra is missing, and that -1 is passed on to Prefs.getCardsInSlot.
			slot = intent.getIntExtra("com.misatra.tarot.slot", -1);
			// Only set in alternates mode; it is null otherwise.
			slotOptions = Prefs.getCardsInSlot(slot);
		}

		ListView listView = new ListView(this);
		optionAdapter = new CardPrefsAdapter(this);
		listView.setAdapter(optionAdapter);
		listView.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		listView.setDivider(new ColorDrawable(Color.BLACK));
		// The divider is the density truncated to whole pixels: a density of 2.75 gives 2 px.
		listView.setDividerHeight((int)(DisplayUtil.density));
		listView.setOnItemClickListener(new CardPrefsItemListener(this));
		setContentView(listView);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A menu with no items of its own; only the Up arrow is handled.
		getMenuInflater().inflate(MiscResourceIds.plain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
