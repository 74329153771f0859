/*
 * Holds a reading's cards as an ordered list of card ids, with index 0 as the top. Cards are drawn
 * from the top, put back at the bottom, shuffled, and cut into three piles that are restacked.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The cards a reading draws from, top card first. Its cards follow the settings: the major suit
 * alone when majors only is set and the deck has one, else every available card in deal order.
 */
class Pack {
	private final ArrayList<Integer> cards;

	Pack(Deck deck) {
		int[] order;
		if (Prefs.majorsOnly && deck.getSuitSize(-1) > 0)
			order = deck.getSuitCards(-1);
		else
			order = deck.getDealOrder();
		cards = new ArrayList<Integer>(order.length);
		for (int card : order)
			cards.add(card);
	}

	Pack(ArrayList<Integer> saved) {
		// Works on a copy, so later draws never change the caller's list.
		cards = new ArrayList<Integer>(saved);
	}

	ArrayList<Integer> getCards() {
		// Returns the live list, so callers that change it change the pack.
		return cards;
	}

	void shuffle() {
		Collections.shuffle(cards);
	}

	// -1 when the pack is empty
	int draw() {
		return cards.isEmpty() ? -1 : cards.remove(0);
	}

	void removeCard(int card) {
		// Boxing makes this remove(Object), which removes the card itself and not the card at that
		// index.
		cards.remove(Integer.valueOf(card));
	}

	// A card put back goes to the bottom
	void returnCard(int card) {
		// The contains check keeps a card from ever being in the pack twice.
		if (!cards.contains(card))
			cards.add(card);
	}

	/**
	 * Cuts the pack into three piles, top pile 0, and stacks them again with pile a on top, then b,
	 * then c.
	 */
	void cut(int a, int b, int c) {
		// The remainder goes to the last pile. For example, with 10 cards third is 3 and starts is
		// {0, 3, 6, 10}; cut(2, 0, 1) restacks as cards 6–9, then 0–2, then 3–5. Pile numbers must
		// be 0 to 2.
		int third = cards.size() / 3;
		int[] starts = { 0, third, 2 * third, cards.size() };
		ArrayList<Integer> result = new ArrayList<Integer>(cards.size());
		for (int pile : new int[] { a, b, c })
			result.addAll(cards.subList(starts[pile], starts[pile + 1]));
		cards.clear();
		cards.addAll(result);
	}
}
