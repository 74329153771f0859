/*
 * Reads and writes the fixed 24-byte header placed before each record in the journal file: data
 * length, a magic value, then two 64-bit times, all little-endian. JournalStorage writes one
 * before each record's bytes. JournalManager reads headers in order, skipping dataLength bytes
 * after each one, to rebuild its index.
 */
package com.misatra.tarot;

import java.io.FileInputStream;
import java.io.RandomAccessFile;

class JournalHeader {
  
  public int  magic;
  public int  dataLength;
  public long primaryTime;
  public long secondaryTime;
  
  /**
   * 4 bytes of length, 4 of magic and 8 for each time.
   */
  public int size() { return 24; }
  
  public boolean read(FileInputStream input) {
    byte[] bytes = new byte[24];
    try {
      // A short read or an I/O error returns false, which ends JournalManager's scan of the file.
      if (input.read(bytes, 0, 24) != 24) return false;
    }
    catch (Exception ex) {
      return false;
    }
    // Bytes 0x10, 0x27, 0, 0 give 10000; the top byte needs no mask because shifting it by 24
    // fills exactly the int's high bits.
    dataLength = (bytes[0] & 0xff) + ((bytes[1] & 0xff) << 8) + ((bytes[2] & 0xff) << 16) + (bytes[3] << 24);
    magic      = (bytes[4] & 0xff) + ((bytes[5] & 0xff) << 8) + ((bytes[6] & 0xff) << 16) + (bytes[7] << 24);
    primaryTime   = (bytes[8]  & 0xff) + ((bytes[9]  & 0xff) << 8) + ((bytes[10] & 0xffL) << 16) + ((bytes[11] & 0xffL) << 24) +
                ((bytes[12] & 0xffL) << 32) + ((bytes[13] & 0xffL) << 40) + ((bytes[14] & 0xffL) << 48) + ((bytes[15] & 0xffL) << 56);
    secondaryTime = (bytes[16] & 0xffL) + ((bytes[17] & 0xffL) << 8) + ((bytes[18] & 0xffL) << 16) + ((bytes[19] & 0xffL) << 24) +
                ((bytes[20] & 0xffL) << 32) + ((bytes[21] & 0xffL) << 40) + ((bytes[22] & 0xffL) << 48) + ((bytes[23] & 0xffL) << 56);
    return true;
  }
  
  public boolean write(RandomAccessFile output) {
    byte[] bytes = new byte[] {
      (byte)  dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24),
              (byte)   1,              (byte)   2,              (byte)   3,              (byte)   4, 
      (byte)  primaryTime,   (byte)  (primaryTime  >> 8), (byte)  (primaryTime  >> 16), (byte)  (primaryTime  >> 24), 
      (byte) (primaryTime  >> 32), (byte) (primaryTime  >> 40), (byte) (primaryTime  >> 48), (byte) (primaryTime  >> 56),
      (byte)  secondaryTime,   (byte)  (secondaryTime  >> 8), (byte)  (secondaryTime  >> 16), (byte)  (secondaryTime  >> 24), 
      (byte) (secondaryTime  >> 32), (byte) (secondaryTime  >> 40), (byte) (secondaryTime >> 48), (byte) (secondaryTime >> 56),
    };
    try {
      output.write(bytes);
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }
  
}
