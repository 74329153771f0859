/*
 * Builds the launcher screen and sends each menu index to the screen it opens. On create it calls
 * Prefs.incrementNag, and on every resume it shows RateAppDialog whenever Prefs.advanceNagIfDue
 * returns true.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.misatra.util.DisplayUtil;

/**
 * The launcher: a backdrop with one button per menu item, laid out by MenuLayoutListener once the
 * screen's size is known. Mode "cod" (from the widget) opens the card of the day at once.
 */
public class MainMenuAct extends Activity {
	static final String CARD_OF_THE_DAY_SPREAD = "Day-SPREAD";

	AbsoluteLayout rootLayout;
	ImageView splashImage;

	/**
	 * Indices 0 to 4 pick fixed screens; any other index, negative ones included, opens
	 * FeedbackAct.
	 */
	void openMenuItem(int index) {
		Intent intent;
		switch (index) {
		case 0:
			intent = new Intent(this, NewReadingAct.class);
			break;
		case 1:
			// The card of the day skips setup: its reading goes straight to the table in its map
			// form with the card-of-the-day spread already set.
			Reading reading = new Reading();
			reading.setSpread(CARD_OF_THE_DAY_SPREAD);
			intent = new Intent(this, ReadingTableAct.class);
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			break;
		case 2:
			intent = new Intent(this, JournalAct.class);
			break;
		case 3:
			intent = new Intent(this, ExploreAct.class);
			break;
		case 4:
			intent = new Intent(this, Prefs.class);
			break;
		default:
			intent = new Intent(this, FeedbackAct.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);

		rootLayout = new AbsoluteLayout(this);
		splashImage = new ImageView(this);
		rootLayout.addView(splashImage);
		setContentView(rootLayout);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new MenuLayoutListener(this));

		Prefs.incrementNag(false);
		// Checking savedInstanceState keeps a recreated menu, after rotation for example, from
		// opening the card of the day a second time.
		if (savedInstanceState == null && "cod".equals(getIntent().getStringExtra("com.misatra.tarot.mode")))
			openMenuItem(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Prefs.advanceNagIfDue())
			new RateAppDialog().show(getFragmentManager(), "rate");
	}
}
