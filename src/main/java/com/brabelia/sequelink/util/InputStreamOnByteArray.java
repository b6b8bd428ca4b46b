package com.brabelia.sequelink.util;

import java.io.InputStream;

/**A replacement for ByteArrayInputStream
 */
public class InputStreamOnByteArray extends InputStream
{
   /**
    * Reads straight from the caller's array with no copy, so later changes to it show up in the
    * stream.
    */
   protected byte[] buf;
   protected int pos;
   protected int mark = 0;
   protected int count;

   public InputStreamOnByteArray(byte[] buf) {
      this.buf = buf;
      this.pos = 0;
      this.count = buf.length;
   }

   public InputStreamOnByteArray(byte[] buf, int offset, int length) {
      this.buf = buf;
      this.pos = offset;
      this.mark = offset;
      // The end is clamped to the array length, so a length reaching past the array just shortens
      // the stream.
      this.count = Math.min(offset + length, buf.length);
   }

   /*
    * Reads the next byte of data from this input stream. The value byte is returned as an int in the range 0 to 255. If no byte is
    * available because the end of the stream has been reached, the value -1 is returned. This read method cannot block.
    */
   public int read() {
      // Masked to 0..255 so a byte such as 0xFF is not mistaken for the -1 end-of-stream value.
      return (pos < count) ? (buf[pos++] & 0xff) : -1;
   }

   /*
    * Reads up to len bytes of data into an array of bytes from this input stream. If pos equals count, then -1 is returned to
    * indicate end of file. Otherwise, the number k of bytes read is equal to the smaller of len and count-pos. If k is positive,
    * then bytes buf[pos] through buf[pos+k-1] are copied into b[off] through b[off+k-1] in the manner performed by
    * System.arraycopy. The value k is added into pos and k is returned. This read method cannot block. Parameters: b - the buffer
    * into which the data is read. off - the start offset of the data. len - the maximum number of bytes read.
    */
   public int read(byte[] b, int off, int len) {
      if (pos >= count)
         return -1;
      if (pos + len > count)
         len = count - pos;
      // A request for zero or negative bytes returns 0 before any copying.
      if (len <= 0)
         return 0;
      System.arraycopy(buf, pos, b, off, len);
      pos += len;
      return len;
   }

   /*
    * Skips n bytes of input from this input stream. Fewer bytes might be skipped if the end of the input stream is reached. The
    * actual number k of bytes to be skipped is equal to the smaller of n and count-pos. The value k is added into pos and k is
    * returned.
    */
   public long skip(long n) {
      if (pos + n > count)
         n = count - pos;
      // A negative n, or a position already past count, results in no skip.
      if (n < 0)
         return 0;
      pos += n;
      return n;
   }

   /*
    * Returns the number of bytes that can be read from this input stream without blocking. The value returned is count - pos,
    * which is the number of bytes remaining to be read from the input buffer.
    */
   public int available() {
      return count - pos;
   }

   public boolean markSupported() {
      return true;
   }

   /**
    * The read-ahead limit is ignored; the mark never expires since the whole array stays
    * available.
    */
   public void mark(int readAheadLimit) {
      mark = pos;
   }

   public void reset() {
      // Without an earlier mark this goes back to the start offset given to the constructor.
      pos = mark;
   }
}
