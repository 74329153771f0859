/*
 * Lets the user assign cards to the movable slots of a reading's spread, with one list row per
 * slot. onCreate rebuilds the Reading from saved state or from the launching intent, then collects
 * the slots that have no fixed position and whose card ID is above -2. Each pick comes back
 * through onActivityResult, which moves cards between the pack and the spread and refreshes the
 * list. Leaving by home or draw either returns the spread's cards as the activity result (update
 * mode) or opens the reading table with the whole reading.
 */
package com.misatra.tarot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.misatra.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** Choose cards by slot. */
public class PickBySlotAct extends Activity
{
	/**
	 * Rebuilt in onCreate and written as a map in onSaveInstanceState, so edits survive
	 * recreation.
	 */
	Reading reading;
	/**
	 * Maps each list row to its spread slot index; e.g. if only slot 0 has a fixed position, row 0
	 * is slot 1.
	 */
	int[] slotIndices;
	private SlotAdapter adapter;
	/**
	 * True only when launched with mode "update"; then leaving returns the selection instead of
	 * opening the table.
	 */
	private boolean reselecting;
	private ListView listView;

	/**
	 * Copies every slot's card ID and reversal into parallel arrays and sets them as the OK
	 * result; callers still call finish for the result to be delivered.
	 */
	private void returnSelection()
	{
		int[] cards = new int[reading.getSpread().getSlotCount()];
		boolean[] reversed = new boolean[cards.length];
		for (int i = 0; i < cards.length; ++i)
		{
			cards[i] = reading.getSpread().getCardId(i);
			reversed[i] = reading.getSpread().isReversed(i);
		}

		Intent result = new Intent();
		result.putExtra("com.misatra.tarot.key", "pick_slots");
		result.putExtra("com.misatra.tarot.cards", cards);
		result.putExtra("com.misatra.tarot.reversed", reversed);
		setResult(RESULT_OK, result);
	}


	// Modify or add a selection
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((resultCode != RESULT_OK) || (data == null))
			return;

		int slot = data.getIntExtra("com.misatra.tarot.slot", -1);
		int card = data.getIntExtra("com.misatra.tarot.card", -1);
		boolean reverse = data.getBooleanExtra("com.misatra.tarot.reversed", false);

		// -4 asks for the deck's significator card and is honored only for a significator slot;
		// any other negative ID becomes -1, an empty slot.
		if (card == -4 && reading.getSpread().isSignificator(slot))
			card = reading.getDeck().significatorCard;	// Significator card
		if (card < 0)
			card = -1;
		if (slot < 0 || slot >= reading.getSpread().getSlotCount())
			return;

		int oldCard = reading.getSpread().getCardId(slot);
		boolean oldReverse = reading.getSpread().isReversed(slot);
		if (oldCard == card && oldReverse == reverse)
			return;	// Same as existing selection

		// The old card goes back to the pack before the new one is removed, so picking the same
		// card with another reversal leaves the pack as it was.
		if (oldCard >= 0)
			reading.getPack().returnCard(oldCard);
		reading.getSpread().setCardId(card, slot);
		if (card >= 0)
			reading.getPack().removeCard(card);
		// A slot is marked showing only when it holds a card.
		reading.getSpread().setShowing(card >= 0, slot);
		reading.getSpread().setReversed(reverse, slot);
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayUtil.init(this);

		// Use music volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		HashMap saved;
		if (savedInstanceState != null)
			saved = (HashMap) savedInstanceState.getSerializable("reading");
		else
			saved = (HashMap) getIntent().getSerializableExtra("com.misatra.tarot.reading");
		if (saved != null)
			reading = new Reading(saved);
		else
			reading = new Reading();

		String mode = (String) getIntent().getSerializableExtra("com.misatra.tarot.mode");
		reselecting = (mode != null) && mode.equals("update");

		ArrayList<Integer> slots = new ArrayList<Integer>();
		// Fixed-position slots and slots whose card ID is -2 or lower get no row.
		for (int i = 0; i < reading.getSpread().getSlotCount(); ++i)
			if (reading.getSpread().hasFixedPosition(i) == false && reading.getSpread().getCardId(i) > -2)
				slots.add(i);
		slotIndices = new int[slots.size()];
		Iterator<Integer> it = slots.iterator();
		for (int i = 0; i < slotIndices.length; ++i)
			slotIndices[i] = it.next();

		listView = new ListView(this);
		adapter = new SlotAdapter(this);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(DisplayUtil.parseColor(TarotApp.getSetting("paperColor")));
		listView.setDivider(new ColorDrawable(Color.BLACK));
		// One dip divider, rounded to pixels
		listView.setDividerHeight((int) (1f * DisplayUtil.density + 0.5f));
		listView.setOnItemClickListener(new SlotClickListener(this));
		setContentView(listView);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(reselecting ? "Reselect Cards" : "Select Cards");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(MiscResourceIds.pickbyslot, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Home and draw both finish; in update mode they first set the result so the caller
		// receives the edited cards.
		if (id == android.R.id.home)
		{
			if (reselecting)
				returnSelection();
			finish();
			return true;
		}
		else if (id == ViewIds.action_draw)
		{
			if (reselecting)
				returnSelection();
			else
			{
				// Outside update mode, a reading table is started as owner of this reading.
				Intent intent = new Intent(this, ReadingTableAct.class);
				intent.putExtra("com.misatra.tarot.reading", reading.toMap());
				intent.putExtra("com.misatra.tarot.owner", true);
				startActivity(intent);
			}
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);
		savedState.putSerializable("reading", reading.toMap());
	}
}
