/*
 * Restores or creates a Reading and shows its cloth in a FrameLayout; once the table has a size,
 * it lays one card view per spread slot over the cloth. Taps, long presses and drags change the
 * reading's Spread and Pack through placeCard and deal, and each change is followed by
 * layoutTable, which rebuilds every card view from the spread. Results from the journal editor,
 * the card picker and the slot picker come back through onActivityResult, told apart by their
 * "key" extra. The reading travels between screens in its toMap form and is saved that way across
 * recreation.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.misatra.util.AudioPlayer;
import com.misatra.util.DisplayUtil;

import java.util.HashMap;

/**
 * The reading table: the reading's spread on its cloth, one card view per slot. A tap deals the
 * next card into the next empty slot, and a tap on a turned card opens its detail. Cards of an
 * unlocked spread can be added, dragged to a new place and turned a quarter by a long press.
 */
public class ReadingTableAct extends Activity
	implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnLayoutChangeListener
{
	/**
	 * Built in onCreate from saved state or the intent, and the only store of table state.
	 */
	Reading reading;
	FrameLayout table;
	/**
	 * Set only by the intent extra; when true, Up clears back to the main menu.
	 */
	private boolean owner;
	private int cardCount;		// card views after the cloth view
	// Spread pixels to table pixels: table = origin + spread * scale
	private float scale, originX, originY;
	/**
	 * The deck's small card size at 100. Spread positions are in card widths and heights, and this
	 * converts them to spread pixels.
	 */
	private Point cardSize;
	/**
	 * Raw screen coordinates of the last handled touch, which drag deltas are measured from.
	 */
	private float touchX, touchY;
	private boolean dragging;


	private boolean allowsReversals()
	{
		// A missing or null value counts as no reversals.
		return Boolean.TRUE.equals(reading.data.get("reversals"));
	}


	// A card an empty slot still calls for is not drawn for another slot
	private boolean isReserved(int card)
	{
		Spread spread = reading.getSpread();
		for (int i = 0; i < spread.getSlotCount(); ++i)
			if (spread.getCardId(i) == -1 && (reading.slotCard(i) & 0x7fff) == card)
				return true;
		return false;
	}


	// Puts a card (-1 none) in a slot face up; the slot's earlier card goes back to the pack
	void placeCard(int slot, int card, boolean reversed)
	{
		Spread spread = reading.getSpread();
		int oldCard = spread.getCardId(slot);
		// The old card goes back to the pack before the new one is set, so every card not on the
		// table stays in the pack.
		if (oldCard >= 0)
			reading.getPack().returnCard(oldCard);
		spread.setCardId(card, slot);
		// A value of -1 or -3 leaves the pack alone.
		if (card >= 0)
			reading.getPack().removeCard(card);
		spread.setShowing(card >= 0, slot);
		// Reversal is dropped whenever the reading does not allow reversals, whatever the caller
		// asks for.
		spread.setReversed(reversed && card >= 0 && allowsReversals(), slot);
	}


	// Fills an empty slot with its own card or the next card of the pack; false when none is left
	boolean deal(int slot)
	{
		int card = reading.slotCard(slot);
		boolean reversed = false;
		// The slot is marked -3, so it is no longer empty and later passes skip it; false lets
		// dealNext go on to the next slot.
		if (card == -3)
		{
			placeCard(slot, -3, false);
			return false;
		}
		if (card < 0)
		{
			// Reserved cards drawn here leave the pack; their own slot still receives them through
			// slotCard.
			do
				card = reading.getPack().draw();
			while (card >= 0 && isReserved(card));
			if (card < 0)
				return false;
			reversed = DisplayUtil.random(2) > 0;
		}
		else if (card >= 0x8000)
		{
			card &= 0x7fff;
			reversed = true;
		}
		placeCard(slot, card, reversed);
		// This overrides the face-up that placeCard set; face-down cards are turned later by a
		// tap.
		reading.getSpread().setShowing(Prefs.faceUp, slot);
		reading.getSpread().playVoice(this, slot);
		return true;
	}


	// Deals into the first empty slot that takes a card
	void dealNext()
	{
		Spread spread = reading.getSpread();
		for (int i = 0; i < spread.getSlotCount(); ++i)
			if (spread.getCardId(i) == -1 && deal(i))
				break;
		layoutTable();
	}


	// The first empty slot, else -1
	private int emptySlot()
	{
		for (int i = 0; i < reading.getSpread().getSlotCount(); ++i)
			if (reading.getSpread().getCardId(i) == -1)
				return i;
		return -1;
	}


	// A new slot right of the last one
	private int addSlot()
	{
		Spread spread = reading.getSpread();
		int slot = spread.addSlot();
		PointF pos = new PointF();
		// The first slot sits at the spread origin; each added slot sits 1.2 card widths to the
		// right of the previous one.
		if (slot > 0)
		{
			spread.getPosition(slot - 1, pos);
			pos.x += 1.2f;
		}
		spread.setPosition(pos, slot);
		return slot;
	}


	/**
	 * Lays one card view per slot over the cloth: the spread's bounds are scaled to fit the table
	 * and centred on it. Empty slots show a placeholder, left-out slots (below -1) nothing.
	 */
	void layoutTable()
	{
		// Only the card views are removed; the cloth stays at index 0. cardCount is 0 on the first
		// call.
		table.removeViews(1, cardCount);
		Spread spread = reading.getSpread();
		cardCount = spread.getSlotCount();
		cardSize = reading.getDeck().getSmallSize(100);
		RectF bounds = spread.computeBounds(cardSize.x, cardSize.y);
		scale = DisplayUtil.fitScale(new Point((int) bounds.width(), (int) bounds.height()),
				new Point(table.getWidth(), table.getHeight()));
		// Puts the centre of the bounds at the centre of the table. For example, a table 1000 wide
		// with bounds centerX 200 and scale 2 gives originX = 500 - 400 = 100.
		originX = table.getWidth() / 2f - bounds.centerX() * scale;
		originY = table.getHeight() / 2f - bounds.centerY() * scale;
		int width = (int) (cardSize.x * scale);
		int height = (int) (cardSize.y * scale);
		PointF pos = new PointF();
		for (int i = 0; i < cardCount; ++i)
		{
			ImageView view = new ImageView(this);
			view.setTag(i);
			view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			spread.getPosition(i, pos);
			// A position is the card's centre, so half the view size is subtracted to get its
			// top-left. For example, with pos.x 1.2, cardSize.x 100, scale 2 and originX 100, the
			// centre lands at 340.
			view.setTranslationX(originX + pos.x * cardSize.x * scale - width / 2f);
			view.setTranslationY(originY + pos.y * cardSize.y * scale - height / 2f);
			int card = spread.getCardId(i);
			float angle = spread.getAngle(i);
			// Render codes: an empty slot draws as -2 and a face-down card as -1, while a left-out
			// slot is hidden and draws nothing.
			if (card < -1)
				view.setVisibility(View.GONE);
			else if (card == -1)
				card = -2;
			else if (!spread.isShowing(i))
				card = -1;
			else if (spread.isReversed(i))
				angle += 180f;
			view.setRotation(angle);
			if (card >= -2)
				view.setImageBitmap(reading.getDeck().renderCard(card, height));
			view.setOnClickListener(this);
			// Cards of a locked spread respond only to clicks.
			if (!spread.isLocked())
			{
				view.setOnTouchListener(this);
				view.setOnLongClickListener(this);
			}
			table.addView(view);
		}
	}


	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// Views added within a layout pass are not laid out in it, so the cards come after it
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			table.post(new Runnable()
			{
				@Override
				public void run()
				{
					layoutTable();
				}
			});
	}


	// A tap on a face-down card turns it, on a turned card opens its detail, elsewhere deals
	@Override
	public void onClick(View view)
	{
		// The table has no tag, so a tap on the bare cloth gives -1 and deals.
		int slot = (view != table) ? (Integer) view.getTag() : -1;
		if (slot >= 0 && reading.getSpread().isShowing(slot))
		{
			Intent intent = new Intent(this, CardDetailAct.class);
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			intent.putExtra("com.misatra.tarot.slot", slot);
			intent.putExtra("com.misatra.tarot.journal", (String) reading.data.get("journalText"));
			startActivity(intent);
		}
		else if (slot >= 0 && reading.getSpread().getCardId(slot) >= 0)
		{
			reading.getSpread().setShowing(true, slot);
			layoutTable();
		}
		else
			dealNext();
	}


	// A long press turns a card a quarter
	@Override
	public boolean onLongClick(View view)
	{
		int slot = (Integer) view.getTag();
		// The angle keeps growing without wrapping: 270 becomes 360, then 450.
		reading.getSpread().setAngle(reading.getSpread().getAngle(slot) + 90f, slot);
		layoutTable();
		return true;
	}


	// A drag moves a card; touches that do not move are left to the click and long press
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		float dx = event.getRawX() - touchX;
		float dy = event.getRawY() - touchY;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			touchX = event.getRawX();
			touchY = event.getRawY();
			dragging = false;
			// Returning false on down lets the view keep detecting clicks and long presses.
			return false;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop is not yet a drag.
			if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(this).getScaledTouchSlop())
				return false;
			dragging = true;
			// Once dragging, the pending long press must not rotate the card.
			view.cancelLongPress();
			view.setTranslationX(view.getTranslationX() + dx);
			view.setTranslationY(view.getTranslationY() + dy);
			touchX = event.getRawX();
			touchY = event.getRawY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging)
				return false;
			// Reverses the mapping in layoutTable. For example, a centre at 340 with originX 100,
			// scale 2 and cardSize.x 100 gives pos.x 1.2.
			PointF pos = new PointF(
					(view.getTranslationX() + view.getWidth() / 2f - originX) / scale / cardSize.x,
					(view.getTranslationY() + view.getHeight() / 2f - originY) / scale / cardSize.y);
			reading.getSpread().setPosition(pos, (Integer) view.getTag());
			layoutTable();
			return true;
		}
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results change nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		String key = data.getStringExtra("com.misatra.tarot.key");
		Spread spread = reading.getSpread();
		if ("journal".equals(key))
		{
			reading.data.put("journalText", data.getStringExtra("com.misatra.tarot.text"));
			reading.save();
			Toast.makeText(this, "Saved in the journal", Toast.LENGTH_SHORT).show();
		}
		else if ("pick_slots".equals(key))
		{
			int[] cards = data.getIntArrayExtra("com.misatra.tarot.cards");
			boolean[] reversed = data.getBooleanArrayExtra("com.misatra.tarot.reversed");
			// Only slots whose card or reversal changed are placed again, so untouched slots keep
			// their face-up state.
			for (int i = 0; i < cards.length && i < spread.getSlotCount(); ++i)
				if (cards[i] != spread.getCardId(i) || reversed[i] != spread.isReversed(i))
					placeCard(i, cards[i], reversed[i]);
		}
		else
		{
			// A card picked for a slot, or for a new one (-1) where the spread takes added cards
			int slot = data.getIntExtra("com.misatra.tarot.slot", -1);
			// A slot below 0 on a locked spread is dropped without placing anything.
			if (slot < 0 && !spread.isLocked())
				slot = addSlot();
			if (slot >= 0)
				placeCard(slot, data.getIntExtra("com.misatra.tarot.card", -1),
						data.getBooleanExtra("com.misatra.tarot.reversed", false));
		}
		layoutTable();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent intent = getIntent();
		HashMap saved;
		// Saved state comes first, so changes made on this table survive recreation.
		if (savedInstanceState != null)
			saved = (HashMap) savedInstanceState.getSerializable("reading");
		else
			saved = (HashMap) intent.getSerializableExtra("com.misatra.tarot.reading");
		reading = (saved != null) ? new Reading(saved) : new Reading();
		owner = intent.getBooleanExtra("com.misatra.tarot.owner", false);

		table = new FrameLayout(this);
		// The cloth is child 0, which layoutTable never removes.
		table.addView(new ClothView(this, (String) reading.data.get("clothID")));
		table.setOnClickListener(this);
		// The cards are first laid out when this listener sees the table get a size.
		table.addOnLayoutChangeListener(this);
		setContentView(table);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(reading.getSpread().getTitle());
	}


	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);
		savedState.putSerializable("reading", reading.toMap());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(MiscResourceIds.reading_table, menu);
		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Exactly one of the two items shows: sound on while card prompts are off, sound off while
		// they are on.
		menu.findItem(ViewIds.action_sound_on).setVisible(!Prefs.cardPrompts);
		menu.findItem(ViewIds.action_sound_off).setVisible(Prefs.cardPrompts);
		menu.findItem(ViewIds.action_addon).setVisible(!reading.getSpread().isLocked());
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		Intent intent;

		if (id == android.R.id.home)
		{
			// A new reading goes back to the main menu, past the screens that set it up
			if (owner)
				startActivity(new Intent(this, MainMenuAct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
		else if (id == ViewIds.action_info)
		{
			intent = new Intent(this, JournalDetailAct.class);
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			intent.putExtra("com.misatra.tarot.journal", (String) reading.data.get("journalText"));
			startActivity(intent);
		}
		else if (id == ViewIds.action_journal)
		{
			intent = new Intent(this, EditTextAct.class);
			intent.putExtra("com.misatra.tarot.key", "journal");
			intent.putExtra("com.misatra.tarot.title", "Journal");
			intent.putExtra("com.misatra.tarot.text", (String) reading.data.get("journalText"));
			// onActivityResult looks for the key "journal" in the result to store the text and
			// save the reading.
			startActivityForResult(intent, 0);
		}
		else if (id == ViewIds.action_share)
			JournalDetailAct.shareReading(this, null, reading);
		else if (id == ViewIds.action_sound_on || id == ViewIds.action_sound_off)
		{
			Prefs.setCardPrompts(id == ViewIds.action_sound_on);
			if (!Prefs.cardPrompts)
				AudioPlayer.stop();
			invalidateOptionsMenu();
		}
		else if (id == ViewIds.action_specific)
		{
			intent = new Intent(this, ExploreAct.class);
			intent.putExtra("com.misatra.tarot.mode", "pick-card");
			// When every slot is full this is -1, and the result handler then adds a slot if the
			// spread is unlocked.
			intent.putExtra("com.misatra.tarot.slot", emptySlot());
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			startActivityForResult(intent, 0);
		}
		else if (id == ViewIds.action_addon)
		{
			// If nothing can be dealt, the new slot stays and shows as an empty placeholder.
			deal(addSlot());
			layoutTable();
		}
		else if (id == ViewIds.action_reselect)
		{
			intent = new Intent(this, PickBySlotAct.class);
			intent.putExtra("com.misatra.tarot.mode", "update");
			intent.putExtra("com.misatra.tarot.reading", reading.toMap());
			startActivityForResult(intent, 0);
		}
		else
			return super.onOptionsItemSelected(item);
		return true;
	}
}
