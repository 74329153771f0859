/*
 * Appends serialized records to the journal file and reads them back by location. write serializes
 * an object, puts a JournalHeader with the original and record times in front of it, appends both
 * at the file's end and returns where the data starts. read skips to that offset and deserializes
 * exactly that many bytes. Both methods are synchronized on the storage, so appends and reads
 * don't interleave.
 */
package com.misatra.tarot;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Date;

class JournalStorage {
  
  public Context context;
  
  JournalStorage(Context ctx) {
    context = ctx;
  }
  
  /**
   * A null date with a null object writes a deletion record: secondaryTime 0 and no data.
   * JournalManager's scan treats that as removing originalDate, which must be non-null.
   */
  public synchronized JournalLocation write(Date date, Date originalDate, Object obj) {
    // Serialize the entry so its size is known
    byte[] objData = null;
    try {
      // Serializing first makes the length known before anything reaches the file; a serialization
      // failure returns null and writes nothing.
      if (obj != null) {
        ByteArrayOutputStream bstr = new ByteArrayOutputStream();
        ObjectOutputStream    ostr = new ObjectOutputStream(bstr);
        ostr.writeObject(obj);
        ostr.close();
        objData = bstr.toByteArray();
        bstr.close();
      }
      else
        objData = new byte[0];
    }
    catch (Exception ex) { return null; }
    // Write a header record
    JournalHeader header = new JournalHeader();
    header.primaryTime = originalDate.getTime();
    header.secondaryTime = date == null ? 0 : date.getTime();
    header.dataLength  = objData.length;
    // Always write to the end of the file
    JournalLocation loc = null;
    File file = new File(context.getFilesDir(), "journal.dat");
    try (RandomAccessFile output = new RandomAccessFile(file, "rw")) {
      // Writing at the current length appends: with a 1000-byte file and a 300-byte object, the
      // header goes at 1000 and the location is (1024, 300).
      long lastOffset = output.length();
      // Write the entry
      output.seek(lastOffset);
      header.write(output);
      output.write(objData);
      loc = new JournalLocation(lastOffset + header.size(), header.dataLength);
    }
    catch (Exception ex) { }
    return loc;
  }
  
  @SuppressWarnings("resource")
  public synchronized Object read(JournalLocation loc) {
    Object obj = null;
    try {
      FileInputStream input = context.openFileInput("journal.dat");
      // Skipping fewer bytes than the offset means the file is shorter than the location.
      if (input.skip(loc.offset) < loc.offset) {
        input.close();
        Log.e("Journal", "Invalid file loc seek (" + loc.offset + ":" + loc.length + ") on input!");
        return null;
      }
      byte[] objData = new byte[loc.length];
      // A single read that returns fewer than length bytes is treated as a failed load.
      if (input.read(objData, 0, loc.length) < loc.length) {
        input.close();
        Log.e("Journal", "Invalid file loc read (" + loc.offset + ":" + loc.length + ") on input!");
        return null;
      }
      input.close();
      ByteArrayInputStream bstr = new ByteArrayInputStream(objData);
      ObjectInputStream    istr = new ObjectInputStream(bstr);
      obj = istr.readObject();
      istr.close();
      bstr.close();
    } catch (Exception ex) { }
    return obj;
  }
  
}
