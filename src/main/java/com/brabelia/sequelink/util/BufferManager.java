package com.brabelia.sequelink.util;

/**
 * <p>
 * Convenience class for JDBC implementations for the creation of byte
 * buffers. The buffers start initially at 32000 bytes and increase by
 * chunks of 32000 bytes.
 * </p>
 */
public class BufferManager
{
   /**
    * Every pooled or small buffer is exactly this size; larger sizes are multiples of it.
    */
   private final static int  MinBufferSize = 32000;
   private final static int  SizeIncrement = MinBufferSize;
   
   /** Initial capacity of the Vector for byte array pooling */
   private final static int InitialPoolSize = 1;

   /** Maximum number of elements in the Vector for byte array pooling
    *  Beyond this limit the array is left for the JVM to garbage collect
    */
   private final static int   MaxPoolSize = 4;

   /* Holds returned byte [] buffers */
   private final static UnSyncVector Pool;

   static {
      // Preloads the pool so the first small request does not allocate.
      Pool = new UnSyncVector();
      for (int i = 0; i < InitialPoolSize; i++) {
         Pool.addElement(new byte[MinBufferSize]);
      }
   }

   static public final byte[] GetBuffer() {
      return GetBuffer(MinBufferSize);
   }
   /**
    * Get a buffer of the required size. If it is less than the 
    * SizeIncrement then it is checked to see if it is in the
    * internal pool. If not then a new one is created. If the size
    * of the buffer is greater one of SizeIncrement chunks is used.
    * 
    * @param size the requested size of the backing byte array
    * @return the buffer for use
    */
   static public final byte[] GetBuffer(int size) {
      // Requests near Integer.MAX_VALUE are rejected because rounding up to a multiple of 32000
      // could overflow int.
      if (size >= 2147451647) {
         throw new ArrayIndexOutOfBoundsException(
            UtilMessage.Gen.getPrefixedMessage("err.bm.toobig"));
      }
      // Any request up to 32000 gets a full 32000-byte buffer, taken from the pool when possible;
      // the caller then owns it.
      if(size <= MinBufferSize){
         synchronized (Pool) {
            if(Pool.size() > 0){
               final byte [] bt = (byte [])(Pool.elementAt(0));
               Pool.removeElementAt(0);
               return bt;
            }
         }
         return (new byte[MinBufferSize]);
      } else {
         // Size is greater than the minimum buffer size
         // allocate in chunks of SizeIncrement
         return new byte[MinBufferSize + (((size - MinBufferSize - 1)/SizeIncrement + 1)*SizeIncrement)];
      }
   }

   /**
    * This is used often in the processing when a buffer
    * is in use and needs to be resized. To return both the old buffer
    * and generated larger buffer use <code>ReturnBuffer</code>
    *  with the byte array that is about to be discarded.
    * This is to support the calling API to be consistent across
    * all types of buffer creation and use.
    * 
    * @param smallbuffer the smaller buffer
    * @return a newly allocated buffer 
    */
   static public final byte[] GetBiggerBuffer(byte[] smallbuffer)
   {
      // Grows by exactly one increment: a 32000-byte buffer becomes 64000. The old contents are
      // copied and the old array is handed back to the pool, so the caller must stop using it.
      if (smallbuffer.length + MinBufferSize >= 2147451647) {
         throw new ArrayIndexOutOfBoundsException(
            UtilMessage.Gen.getPrefixedMessage("err.bm.toobig"));
      }
      byte[] bigbuffer = new byte[smallbuffer.length + MinBufferSize];
      System.arraycopy(smallbuffer, 0, bigbuffer, 0, smallbuffer.length);
      ReturnBuffer(smallbuffer);
      return bigbuffer;
   }

   /**
    * This is used often in the processing when a buffer
    * is in use and needs to be resized. If the requested size
    * is smaller than the passed in buffer then the smaller 
    * buffer is returned (no new resized buffer is created).
    * To return both the old buffer
    * and generated larger buffer use <code>ReturnBuffer</code>
    *  with the byte array that is about to be discarded.
    * This is to support the calling API to be consistent
    * across all types of buffer creation and use.
    * 
    * @param smallbuffer the smaller buffer
    * @param requestedSize the requested size of the buffer
    * @return the resized buffer or the passed in buffer
    */
   static public final byte[] GetBiggerBuffer(byte[] smallbuffer, int requestedSize)
   {
      // No copy and no pooling when the existing buffer is already large enough.
      if (requestedSize <= smallbuffer.length) {
         return smallbuffer;
      }
  
      if (requestedSize >= 2147451647) {
         throw new ArrayIndexOutOfBoundsException(
            UtilMessage.Gen.getPrefixedMessage("err.bm.toobig"));
      }
      
      // Same rounding to a multiple of 32000 as GetBuffer.
      final byte[] bigbuffer = new byte[MinBufferSize + (((requestedSize - MinBufferSize - 1)/SizeIncrement + 1)*SizeIncrement)];
      System.arraycopy(smallbuffer, 0, bigbuffer, 0, smallbuffer.length);
      ReturnBuffer(smallbuffer);
      return bigbuffer;
   }
   
    /**
     * Return a buffer for re-use. The pool is limited by MaxPoolSize.
     * Only buffers of MinBufferSize are kept.
     * 
     * @param buffer the buffer to return
     */
   static public final void ReturnBuffer(byte[] buffer){
      synchronized (Pool) {
         // be sure to not recycle large buffers
         if (Pool.size() < MaxPoolSize && buffer.length == MinBufferSize) {
           Pool.addElement(buffer);
         }
      }
   }
   
   public static final int getIncrement() { return SizeIncrement; }
}
