/*
 * Fills journal summaries in the background until the manager's totalSize reaches a limit. If
 * memory has grown further, it then drops keyword strings, starting from the oldest rows.
 * JournalManager.trimEntries starts it only when no trim is running, and onPostExecute clears that
 * flag.
 */
package com.misatra.tarot;

import android.os.AsyncTask;

import java.util.HashMap;

class TrimTask extends AsyncTask<Integer, Void, Integer> {
  
  final JournalManager manager;
  
  TrimTask(JournalManager mgr) { manager = mgr; }
  
  @SuppressWarnings("unchecked")
  @Override
  protected Integer doInBackground(Integer... ints) {
    int trimmed = 0;
    // entries holds the newest rows first, so the newest rows get filled; filling stops once
    // totalSize reaches 1200000.
    for (int i = 0; i < manager.entries.size(); i ++) {
      JournalEntry entry = manager.entries.get(i);
      if (manager.totalSize < 1200000)
        entry.populateSummary();
      else
        break;
    }
    // Trimming starts only at 1400000 and stops once totalSize falls below 1200000, walking from
    // the list's end, the oldest rows.
    if (manager.totalSize >= 1400000) {
      for (int i = (manager.entries.size() - 1); i >= 0 && manager.totalSize >= 1200000; i --) {
        HashMap entry  = manager.entries.get(i);
        String keyWords = ((String) entry.get("keyWords"));
        if (keyWords != null && keyWords.length() > 0) {
          entry.remove("keyWords");
          manager.totalSize -= keyWords.length();
        }
      }
    }
    return trimmed;
  }
  
  @Override
  protected void onPostExecute(Integer trimmed) {
    onTrimFinished(trimmed);
  }
  
  protected void onTrimFinished(Integer trimmed) {
    manager.trimming = false;
  }
  
}
