/*
 * Shows one card at a time with its meaning, stepping either through a given list of card ids or
 * through the slots of a reading. The field shows decides what is on screen. layoutCards places
 * the picture and the scrolling text in an AbsoluteLayout from viewWidth and viewHeight, which
 * this class never assigns; the layout listener registered in onCreate is handed the activity.
 * showCard moves position, redraws the picture, sets the title and builds the HTML text. The icon
 * bar, the options menu and horizontal flings all end in show or showCard, and position and shows
 * survive rotation through the saved state.
 */
package com.misatra.tarot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misatra.text.Book;
import com.misatra.util.DisplayUtil;

import java.util.HashMap;

/**
 * One card at a time, its picture and its meaning. Opened with "offset" and "index" (a run of
 * cards, stepped through by swipe or the icons) or with a reading, a slot and journal text.
 */
public class CardDetailAct extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final int[] iconSlots = { ViewIds.slot_0, ViewIds.slot_1, ViewIds.slot_2, ViewIds.slot_3, ViewIds.slot_4 };
	private static final int[] icons = { ViewIds.icon_0, ViewIds.icon_1, ViewIds.icon_2, ViewIds.icon_3, ViewIds.icon_4 };
	private static final int[] iconTexts = { ViewIds.text_0, ViewIds.text_1, ViewIds.text_2, ViewIds.text_3, ViewIds.text_4 };

	/**
	 * Size of the card area in pixels. layoutCards splits it, and showCard renders the card at
	 * viewHeight.
	 */
	int viewWidth;
	int viewHeight;
	/**
	 * True while the flip animation runs, so animateRotation never starts a second one; the end
	 * action clears it.
	 */
	boolean rotating;
	ImageView cardView;
	TextView textView;
	private ScrollView scrollView;
	private GestureDetector swipe;
	private Reading reading;
	private CardMeanings meanings;
	private String journalText;
	/**
	 * Card ids to step through when no reading was given; it is left null when there is a reading.
	 */
	private int[] index;
	private int position;		// in index, or the reading's slot
	private boolean reversed;
	/**
	 * The text last shown, kept so that Share can send it as plain text.
	 */
	private String html;
	private int shows;			// 0 picture, 1 meaning, 2 picture and meaning (Prefs.detailShows), 3 question

	// The picture, the text or both, side by side when wide and one above the other when tall
	void layoutCards() {
		// For example, with shows 2 on a 1200x800 view, which is wide, the picture gets 600x800 at
		// (0,0) and the text 600x800 at (600,0). On an 800x1200 view the picture gets 800x600 and
		// the text sits below it at y 600. With shows 1 or 3 there is no picture and x and y stay
		// 0, so the text fills the view.
		boolean picture = shows == 0 || shows == 2;
		boolean wide = viewWidth > viewHeight;
		int width = (shows == 2 && wide) ? viewWidth / 2 : viewWidth;
		int height = (shows == 2 && !wide) ? viewHeight / 2 : viewHeight;
		cardView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		cardView.setVisibility(picture ? View.VISIBLE : View.GONE);
		int x = (picture && wide) ? width : 0;
		int y = (picture && !wide) ? height : 0;
		scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth - x, viewHeight - y, x, y));
		scrollView.setVisibility(shows != 0 ? View.VISIBLE : View.GONE);
	}

	// Steps delta cards through the run or the reading's slots, then shows the card
	void showCard(int delta) {
		// A step that would leave the range is ignored, so position stays valid. showCard(0) just
		// redraws the current card.
		int count = (reading != null) ? reading.getSpread().getSlotCount() : index.length;
		if (position + delta < 0 || position + delta >= count)
			return;
		position += delta;

		int card;
		String title = null;
		if (reading != null) {
			Spread spread = reading.getSpread();
			// Slots without a card become -2 and cards not yet showing become -1. renderCard is
			// passed these values as they are, and getMeaning is skipped for any negative id.
			card = spread.getCardId(position);
			if (card < 0)
				card = -2;
			else if (!spread.isShowing(position))
				card = -1;
			title = spread.getCardName(position);
			// Only a showing card in a reading can be reversed. In a run of cards reversed is
			// never set, so it stays false.
			reversed = card >= 0 && spread.isReversed(position);
		} else
			card = index[position];
		Deck deck = Deck.getInstance();
		cardView.setImageBitmap(deck.renderCard(card, viewHeight));
		// A negative id takes the slot name as the title; in a run of cards title is null, so
		// every id there must be a real card.
		getActionBar().setTitle(card >= 0 ? deck.getCardTitle(card) : title);

		// The question and the journal are user text, so they are HTML-escaped, while titles and
		// meanings go into the markup as HTML. String.valueOf turns a missing question into the
		// text "null".
		if (shows == 3) {
			html = "<h3>Question</h3>" + TextUtils.htmlEncode(String.valueOf(reading.data.get("question")));
			if (journalText != null)
				html += "<h3>Journal</h3>" + TextUtils.htmlEncode(journalText);
		} else
			html = ((title != null) ? "<h3>" + title + "</h3>" : "") + ((card >= 0) ? meanings.getMeaning(card) : "");
		textView.setText(Html.fromHtml(html));
		animateRotation();
	}

	// Turns the card upside down when it is reversed, upright otherwise
	void animateRotation() {
		float target = reversed ? 180f : 0f;
		// A turn that is already running is left alone; its end action calls back here and turns
		// again if the target changed meanwhile.
		if (rotating || cardView.getRotation() == target)
			return;
		rotating = true;
		cardView.animate().rotation(target).setDuration(600).withEndAction(new Runnable() {
			@Override
			public void run() {
				rotating = false;
				// The card may have changed while it turned
				animateRotation();
			}
		});
	}

	private void show(int what) {
		shows = what;
		layoutCards();
		// The layout is set first, and showCard(0) then redraws the same card in the new mode.
		showCard(0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// slot_0 and slot_4 step back and forward; slot_1 shows the picture, slot_2 the meaning
		// and any other slot the question.
		if (id == ViewIds.slot_0)
			showCard(-1);
		else if (id == ViewIds.slot_4)
			showCard(1);
		else
			show(id == ViewIds.slot_1 ? 0 : id == ViewIds.slot_2 ? 1 : 3);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return swipe.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from choosing the meanings source
		meanings = new CardMeanings(null);
		showCard(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);

		Intent intent = getIntent();
		HashMap map = (HashMap) intent.getSerializableExtra("com.misatra.tarot.reading");
		if (map != null) {
			reading = new Reading(map);
			meanings = reading.getMeanings();
			// In a reading, position is a slot of the spread rather than an index into a list.
			position = intent.getIntExtra("com.misatra.tarot.slot", 0);
			journalText = intent.getStringExtra("com.misatra.tarot.journal");
		} else {
			meanings = new CardMeanings(null);
			index = intent.getIntArrayExtra("com.misatra.tarot.index");
			position = intent.getIntExtra("com.misatra.tarot.offset", 0);
		}
		shows = Prefs.detailShows;
		// Saved state takes precedence over the extras and the preference, so a rotation keeps the
		// same card and mode.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
			shows = savedInstanceState.getInt("shows");
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		AbsoluteLayout layout = new AbsoluteLayout(this);
		// Height 0 with weight 1 gives the card area everything above the icon bar.
		root.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		cardView = new ImageView(this);
		layout.addView(cardView);
		textView = new TextView(this);
		textView.setTextColor(TarotApp.getIntSetting("textColor"));
		// The text size in pixels comes from the same font preference the book reader uses.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Book.textSize(this, Prefs.fontSize));
		int pad = DisplayUtil.dp(12);
		textView.setPadding(pad, pad, pad, pad);
		scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		scrollView.addView(textView);
		layout.addView(scrollView);

		View iconBar = View.inflate(this, LayoutIds.detail_icons, null);
		iconBar.setBackgroundColor(TarotApp.getIntSetting("paperColor"));
		int[] drawables = { DrawableIds.icon_left, DrawableIds.icon_reveal_card, DrawableIds.icon_flip_meaning, DrawableIds.info, DrawableIds.icon_right };
		String[] labels = { "Previous", "Card", "Meaning", "Question", "Next" };
		// The id arrays run in parallel with drawables and labels: entry i wires slot i, its icon
		// and its label.
		for (int i = 0; i < iconSlots.length; ++i) {
			iconBar.findViewById(iconSlots[i]).setOnClickListener(this);
			((ImageView) iconBar.findViewById(icons[i])).setImageResource(drawables[i]);
			((TextView) iconBar.findViewById(iconTexts[i])).setText(labels[i]);
		}
		// Only a reading has a question
		if (reading == null)
			iconBar.findViewById(ViewIds.slot_3).setVisibility(View.GONE);
		root.addView(iconBar);
		setContentView(root);

		swipe = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// Returning true on down is what lets the detector receive the rest of the
				// gesture, including the fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are not handled. A leftward fling (negative velocityX)
				// goes to the next card and a rightward one to the previous.
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				showCard(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		cardView.setOnTouchListener(this);

		layout.getViewTreeObserver().addOnGlobalLayoutListener(new CardDetailLayoutListener(this, layout, true));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putInt("shows", shows);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MiscResourceIds.card_detail, menu);
		// The question view needs a reading, so the item is hidden without one.
		menu.findItem(ViewIds.action_question).setVisible(reading != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home)
			finish();
		else if (id == ViewIds.action_reveal)
			show(0);
		else if (id == ViewIds.action_meaning)
			show(1);
		else if (id == ViewIds.action_question)
			show(3);
		else if (id == ViewIds.action_wisdom) {
			Intent intent = new Intent(this, ExploreAct.class);
			intent.putExtra("com.misatra.tarot.mode", "wisdom");
			// The result comes back to onActivityResult, which reloads meanings.
			startActivityForResult(intent, 0);
		} else if (id == ViewIds.action_share) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getActionBar().getTitle());
			// Html.fromHtml followed by toString strips the markup from the shown text.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html).toString());
			startActivity(Intent.createChooser(intent, "Share the card"));
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}
}
