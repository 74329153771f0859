/*
 * Keeps one reading as a data map with a Spread and a Pack, and turns it into a single map and
 * back so screens can pass it in intents and the journal can store it. A new reading takes its
 * cloth, reversals and significator from the current settings. slotCard decides which card a slot
 * calls for itself; getPool and the table's dealing use that answer to keep those cards out of
 * general draws.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One reading: its spread with the cards placed, the pack it draws from and its data (spreadID,
 * clothID, reversals, significator, question, originalDate, thisDate, journalText, spreadIsNull).
 * toMap() gives the serializable form that screens hand on and the journal stores; Reading(HashMap)
 * reads either back. extras carries flags between screens, such as sounds already played.
 */
class Reading {
	HashMap data;
	HashMap extras;
	private Spread spread;
	private Pack pack;
	private CardMeanings meanings;

	/**
	 * A reading with no spread chosen yet (FreeForm), drawing from a fresh pack.
	 */
	Reading() {
		data = new HashMap();
		extras = new HashMap();
		// Stays TRUE until setSpread is called.
		data.put("spreadIsNull", Boolean.TRUE);
		data.put("spreadID", "FreeForm-SPREAD");
		data.put("clothID", AssetLoader.getDefaultId("CLOTH"));
		// Settings are copied at creation, so changing them later does not affect a reading
		// already under way.
		data.put("reversals", Prefs.reversals);
		data.put("significator", Prefs.significator);
		spread = new Spread();
		pack = new Pack(getDeck());
	}

	Reading(HashMap map) {
		// pack and extras are taken out of the copied data and kept as objects; toMap puts them
		// back in.
		data = new HashMap(map);
		HashMap saved = (HashMap)data.remove("extras");
		extras = saved != null ? saved : new HashMap();
		ArrayList<Integer> cards = (ArrayList<Integer>)data.remove("pack");
		pack = cards != null ? new Pack(cards) : new Pack(getDeck());
		// A "spreadSave" key means the spread's own saved state is present; without one, a fresh
		// spread is built from its id.
		spread = data.containsKey("spreadSave") ? new Spread(data) : new Spread((String)data.get("spreadID"));
	}

	/**
	 * Starts the reading over with the given spread.
	 */
	void setSpread(String spreadId) {
		data.put("spreadID", spreadId);
		data.put("spreadIsNull", Boolean.FALSE);
		spread = new Spread(spreadId);
	}

	Deck getDeck() {
		return Deck.getInstance();
	}

	Spread getSpread() {
		return spread;
	}

	Pack getPack() {
		return pack;
	}

	// The cards still to be drawn, less those a slot calls for itself
	ArrayList<Integer> getPool() {
		ArrayList<Integer> pool = new ArrayList<Integer>(pack.getCards());
		for (int i = 0; i < spread.getSlotCount(); ++i)
			pool.remove((Integer) (slotCard(i) & 0x7fff));
		return pool;
	}

	/**
	 * The card a slot calls for itself: today's card (bit 15 set when reversed), its fixed card or
	 * the reading's significator. -1 when it takes the next card of the pack, -3 for the
	 * significator slot of a reading without one, which is then left out.
	 */
	int slotCard(int slot) {
		if (spread.isCardOfTheDay(slot))
			return TarotApp.getCardOfTheDay();
		if (spread.hasFixedPosition(slot))
			return spread.getFixedPosition(slot);
		if (spread.isSignificator(slot)) {
			// Negative settings: -1 prompt, -2 drawn, -3 none, -4 the deck's significator card
			int significator = (Integer) data.get("significator");
			if (significator == -4)
				return getDeck().significatorCard;
			// -1 and -2 both become -1, so the slot is dealt from the pack; -3 is passed on so the
			// slot can be left out.
			return (significator >= 0 || significator == -3) ? significator : -1;
		}
		return -1;
	}

	CardMeanings getMeanings() {
		if (meanings == null)
			meanings = new CardMeanings(null);
		return meanings;
	}

	HashMap toMap() {
		HashMap map = new HashMap(data);
		spread.saveTo(map);
		// Copies of the pack and extras keep the returned map from sharing them with this reading.
		map.put("pack", new ArrayList<Integer>(pack.getCards()));
		map.put("extras", new HashMap(extras));
		return map;
	}

	/**
	 * Writes the reading to the journal as a record dated now, under its first date when it has
	 * one already.
	 */
	void save() {
		data.put("thisDate", new Date());
		// Later saves keep the first date and update only thisDate.
		if (data.get("originalDate") == null)
			data.put("originalDate", data.get("thisDate"));
		JournalManager.getInstance().saveEntry(toMap());
	}
}
