/*
 * Where a record's data lies in the journal file: the byte offset just past its header, and its
 * length in bytes.
 */
package com.misatra.tarot;

class JournalLocation {
  
  long offset;
  int  length;
  
  JournalLocation(long offset, int length) {
    this.offset = offset;
    this.length = length;
  }
}
