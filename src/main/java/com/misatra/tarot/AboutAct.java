/*
 * Builds the About screen in code. The current deck's header, description and footer are shown as
 * HTML in a scrolling RichTextView, above a full-width purchase button, on the app's paper colour.
 * The deck's path is kept in deckPath and passed to setHtml along with the markup. The Up arrow
 * closes the activity.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.misatra.text.RichTextView;
import com.misatra.util.DisplayUtil;

/**
 * About This Deck: the deck's description, and a button to buy the deck.
 */
public class AboutAct extends Activity {
	String deckPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before DisplayUtil.dp is used below.
		DisplayUtil.init(this);

		Deck deck = Deck.getInstance();
		deckPath = deck.path;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(TarotApp.getIntSetting("paperColor"));

		int margin = DisplayUtil.dp(10);
		RichTextView text = new RichTextView(this);
		text.setPadding(margin, margin, margin, margin);
		// The screen width is set before setHtml so the text is laid out at that width.
		// getTotalHeight then gives the view a fixed height inside the ScrollView.
		text.setDefaultWidth(getResources().getDisplayMetrics().widthPixels);
		text.setHtml(deck.header + deck.description + deck.footer, deckPath);
		text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				text.getTotalHeight()));

		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		// Height 0 with weight 1 gives the scroll area all the height the button leaves.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button buy = new Button(this);
		buy.setText("Buy This Deck");
		buy.setOnClickListener(new BuyClickListener(this));
		layout.addView(buy, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("About This Deck");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up just finishes, which returns to whatever screen opened this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
