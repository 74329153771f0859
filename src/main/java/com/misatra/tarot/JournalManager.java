package com.misatra.tarot;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton index over journal.dat. entriesByDate maps an entry's original date to the locations
 * of all its records, and entries lists summaries newest first. init() must run before the first
 * getInstance(), since loading reads through storage.
 */
public class JournalManager {
  private static JournalManager instance = null;
  private static JournalStorage storage = null;
  
  private HashMap    entriesByDate = null;
  ArrayList<JournalEntry> entries = null;
  long totalSize = 0;
  boolean trimming = false;
  
  JournalManager() {
    loadJournal();
  }
  
  public static JournalManager getInstance() {
    if (instance == null)
      instance = new JournalManager();
    return instance;
  }
  
  public static void init(Context context) {
    storage = new JournalStorage(context);
  }
  
  // Returns the updated time of the summary already listed for the original
  //   date, or the original date's time if there is none.
  public long adjustTime(Date date, Date originalDate, ArrayList<JournalLocation> originals) {
    // Search only when more than two records share this entry. Summaries are scanned newest first,
    // and the scan stops at the first one over 6 hours (21600000 ms) older than date.
    long newTime = originalDate.getTime();
    if (originals != null && originals.size() > 2) {
      for (int i = 0; i < entries.size(); i ++) {
        HashMap entry        = entries.get(i);
        Date    original     = (Date) entry.get("originalDate");
        Date    updated      = (Date) entry.get("thisDate");
        if (originalDate.equals(original))
          return updated.getTime();
        if ((date.getTime() - updated.getTime()) > 21600000)
          return newTime;
      }
    }
    return newTime;
  }
  
  // Load an entry from disk
  @SuppressWarnings("unchecked")
  public HashMap loadEntry(JournalLocation location) {
    HashMap entry = null;
    // Records over 100000 bytes are refused, and null is returned.
    if (location.length > 100000)
      Log.e("Journal", "Load journal entry too large (" + location.length + "/" + 100000 + ")");
    else
      entry = (HashMap) storage.read(location);
    return entry;
  }
  
  public void removeFromIndex(Date date) {
    // Remove the entry from the index/master list
    ArrayList entryOffsets = (ArrayList) entriesByDate.get(date);
    if (entryOffsets == null) {
      Log.e("Journal", "Journal entry for date '" + date.toString() + "' not found on delete!");
    }
    else {
      // Remove the offsets mapping
      entriesByDate.remove(date);
      // Also remove the summary from the master list
      Iterator<JournalEntry> iter = entries.iterator();
      while (iter.hasNext()) {
        JournalEntry listEntry = iter.next();
        // Every summary with this original date is removed, not just the first.
        if (date.equals(listEntry.get("originalDate")))
          iter.remove();
      }
    }
  }
  
  // Save the entire entry to disk
  @SuppressWarnings("unchecked")
  public void saveEntry(HashMap entry) {
    Date date = (Date) entry.get("originalDate");
    Date updatedDate = (Date) entry.get("thisDate");
    // Either date may be missing and is filled from the other; at least one must be present.
    if (updatedDate == null)
      updatedDate = (Date) date.clone();
    if (date == null)
      date = (Date) updatedDate.clone();
    // Write this entry to the storage
    JournalLocation loc = storage.write(updatedDate, date, entry);
    // Nothing was written, so nothing is indexed
    if (loc == null)
      return;
    // Append this entry to the index/master list
    ArrayList entryOffsets = (ArrayList) entriesByDate.get(date);
    if (entryOffsets != null) { // Associate with prior entry
      entryOffsets.add(loc);
      // A summary already built is built again, so that a search sees the new record's text; its
      // old text leaves totalSize, which populateSummary counts anew
      for (JournalEntry summary : entries)
        if (date.equals(summary.get("originalDate")) && summary.get("description") != null) {
          String keyWords = (String) summary.remove("keyWords");
          totalSize -= ((String) summary.remove("description")).length() + (keyWords == null ? 0 : keyWords.length());
          summary.populateSummary();
        }
    }
    else { // Associate with a new entry
      entryOffsets = new ArrayList();
      entryOffsets.add(loc);
      entriesByDate.put(date, entryOffsets);
    }
    // Only put a summary article in the list if this is the first
    //   reading for this entry, so that readings are grouped together.
    if (updatedDate.equals(date)               ||
        (updatedDate.getTime() - adjustTime(updatedDate, date, entryOffsets) > 21600000)) {
      // Append the new entry to the master list
      JournalEntry summary = new JournalEntry(this);
      summary.put("originalDate", date);
      summary.put("thisDate",     updatedDate);
      // Inserting at 0 keeps the list newest first.
      entries.add(0, summary);
    }
  }
  
  // Load an array of records from disk
  @SuppressWarnings("unchecked")
  public ArrayList loadEntries(Date date) {
    // Lookup the offsets of entries in the storage based on the given date
    ArrayList entryOffsets = (ArrayList) entriesByDate.get(date);
    if (entryOffsets != null) {
      // Records that fail to load are skipped, so the list can be shorter than the index, or
      // empty.
      ArrayList entries = new ArrayList();
      Iterator i = entryOffsets.iterator();
      while (i.hasNext()) {
        HashMap entry = loadEntry((JournalLocation) i.next());
        if (entry != null)
          entries.add(entry);
        else
          Log.e("Journal", "Journal entry for date failed to load!");
      }
      return entries;
    }
    else {
      Log.e("Journal", "Journal entry for date '" + date.toString() + "' not found!");
      // Null means the date is not indexed; callers must check for it.
      return null;
    }
  }
  
  public void loadJournal() {
    // Rebuilds the whole index by replaying every record from the start of the file, deletions
    // included.
    JournalHeader header = new JournalHeader();
    entriesByDate = new HashMap();
    entries       = new ArrayList<JournalEntry>();
    FileInputStream file = null;
    try {
      // A missing file leaves an empty journal rather than failing.
      file = storage.context.openFileInput("journal.dat");
    }
    catch (Exception ex) { }
    if (file == null)
      Log.e("Journal", "Journal file does not exist!");
    else {
      long currentOffset = 0;
      long fileLength = storage.context.getFileStreamPath("journal.dat").length();
      while (header.read(file)) {
        // The payload starts right after the 24-byte header.
        long dataOffset = currentOffset + header.size();
        // Verify the magic value of the header
        int key = 67305985;
        // A bad magic stops the scan. Records read before it stay indexed.
        if (header.magic != key) {
          Log.e("Journal", "Invalid journal entry key at offset " + dataOffset + " (key " + Integer.toString(header.magic, 16) + "/" + Integer.toString(key, 16) + ")");
          break;
        }
        // A record cut short at the end of the file ends the scan too, as a short header does.
        if (dataOffset + header.dataLength > fileLength)
          break;
        // Reindex the journal at this point in time
        Date date     = new Date(header.primaryTime);
        // Here date is the entry's original time and updatedDate is this record's own time,
        // matching the summary keys below. A secondaryTime of 0 marks a deletion.
        if (header.secondaryTime > 0) {
          JournalLocation location = new JournalLocation(dataOffset, header.dataLength);
          Date updatedDate = new Date(header.secondaryTime);
          ArrayList entryOffsets = (ArrayList) entriesByDate.get(date);
          if (entryOffsets != null) { // Associate with prior entry
            entryOffsets.add(location);
          }
          else { // Associate with a new entry
            entryOffsets = new ArrayList();
            entryOffsets.add(location);
            entriesByDate.put(date, entryOffsets);
          }
          // Only put a summary article in the list if this is the first
          //   reading for this entry, so that readings are grouped together.
          if (updatedDate.equals(date)                                || 
              (updatedDate.getTime() - adjustTime(updatedDate, date, entryOffsets) > 21600000)) {
            // Append the new entry to the master list
            JournalEntry summary = new JournalEntry(this);
            summary.put("originalDate", date);
            summary.put("thisDate",     updatedDate);
            entries.add(0, summary);
          }
        }
        else { // Deletion record with no updated time stamp
          // Remove the entry from the index/master list
          removeFromIndex(date);
        }
        // Read past the data portion of the entry
        currentOffset = dataOffset + header.dataLength;
        try {
          file.skip(header.dataLength);
        }
        catch (Exception ex) { break; }
      }
      try {
        file.close();
      }
      catch (Exception ex) { }
    }
  }
  
  @SuppressWarnings("unchecked")
  public ArrayList getEntries() {
    if (entries == null)
      loadJournal();
    return entries;
  }
  
  // Remove an entry and write a deletion record to the storage
  @SuppressWarnings("unchecked")
  public void deleteEntry(Date date) {
    // Remove the entry from the index
    removeFromIndex(date);
    // Write the deletion record to the storage
    storage.write(null, date, null);
  }
  
  public void trimEntries() {
    // The flag stops a second trim task from starting while one runs. TrimTask clears it when
    // done.
    if (!trimming) {
      trimming = true;
      new TrimTask(this).execute(0);
    }
  }
}
