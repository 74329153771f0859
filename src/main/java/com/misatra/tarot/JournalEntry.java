/*
 * A journal list row stored as a map. JournalManager puts originalDate and thisDate; the other
 * columns are filled lazily from the records saved under originalDate. populateSummary loads those
 * records once and derives the description, a keyword string from every record's text, the
 * spreadID and the shown card ids. It adds the text sizes to the manager's totalSize, which
 * TrimTask watches.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/*
 * Summary of a journal entry for the journal list. The description, keyWords
 * and cardList columns are loaded on demand by populateSummary().
 */


@SuppressWarnings("rawtypes")
public class JournalEntry extends HashMap {
  
  final JournalManager manager;
  
  @SuppressWarnings("unchecked")
  public JournalEntry(JournalManager mgr) {
    super(); manager = mgr;
  }
  
  /**
   * Synchronized on the row, so the background fill and a rebuild on save run one after the other;
   * the description check makes a repeat call do nothing.
   */
  public synchronized void populateSummary() {
    // A present description marks the row as filled; saveEntry removes it to force a rebuild.
    if (get("description") == null) {
      ArrayList<HashMap<String, Object>> records = manager.loadEntries((Date) get("originalDate"));
      // Only the first record saved under the date supplies the spread, description and cards.
      Reading reading  = new Reading(records.get(0));
      // Spread id
      String spreadID = (String) records.get(0).get("spreadID");
      put("spreadID", spreadID);
      // Description of entry
      String text = (String) records.get(0).get("question");
      // Fallback order: the question first, then the first 120 characters of journalText with
      // newlines turned into spaces, then the spread title.
      if (text == null || text.length() <= 0) {
        text = (String) records.get(0).get("journalText");
        if (text != null) {
          if (text.length() > 120)
            text = text.substring(0, 120);
          text = text.replaceAll("\n", " ");
        }
      }
      if (text == null || text.length() <= 0) {
        text = (String) AssetLoader.getEntry(spreadID).get("title");
        // A one-card spread with its card showing and reversed gives "Title - Card (Reversed)".
        if (reading.getSpread().getDrawnCount() == 1 && reading.getSpread().getCardId(0) >= 0 && reading.getSpread().isShowing(0))
          text += " - " + reading.getDeck().getCardTitle(reading.getSpread().getCardId(0)) +
                  (reading.getSpread().isReversed(0) ? " (Reversed)" : "");
      }
      put("description", text);
      // Keywords for the readings in this entry
      String keyWords = "";
      Iterator i = records.iterator();
      while (i.hasNext()) {
        HashMap record = (HashMap) i.next();
        String journalText = (String) record.get("journalText");
        // Each record's text is added with a leading space, so records "a" and "b" give " a b".
        if (journalText != null && journalText.length() > 0)
          keyWords += " " + journalText;
      }
      put("keyWords", keyWords);
      // Cards in the cardList
      ArrayList cardList = new ArrayList();
      for (int j = 0; j < reading.getSpread().getSlotCount(); j ++) {
        int cardIndex = reading.getSpread().getCardId(j);
        if (cardIndex >= 0 && reading.getSpread().isShowing(j))
          cardList.add(Integer.valueOf(cardIndex));
      }
      // cardList is left out when no card is showing.
      if (cardList.size() > 0)
        put("cardList", cardList);
      // Record the current total memory in use by these entries
      manager.totalSize += text.length() + keyWords.length();
    }
  }
}
