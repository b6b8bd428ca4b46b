package com.brabelia.sequelink.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simple OutputStream that writes into a fixed region of a byte array.
 * Writes beyond the end of the region throw an IOException.
 */
public class OutputStreamOnByteArray extends OutputStream {
    
    /**
     * Writes go into the caller's array in place; only indexes from begin up to, but not
     * including, end are used.
     */
    protected byte [] array;
    protected int begin;
    protected int end;
    protected int position;

    
    public OutputStreamOnByteArray(byte [] array){
        this(array, 0, array.length);
    }
    
    public OutputStreamOnByteArray(byte [] array, int begin, int end)
    {
        super();
        this.array = array;
        this.begin = begin;
        this.end = end;
        position = begin;
    }

    /**
     * Writes the specified byte to the array. The general
     * contract for <code>write</code> is that one byte is written
     * to the output stream. The byte to be written is the eight
     * low-order bits of the argument <code>b</code>. The 24
     * high-order bits of <code>b</code> are ignored.
     */
    public final void write(int b) throws IOException{        
        if (position >= end)
            throw new IOException(UtilMessage.Gen.getPrefixedMessage("err.ba.oob")); 
        
        // A value outside 0..255 is cut to its low 8 bits.
        array[position++] = (byte)b;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this output stream.
     * The general contract for <code>write(b, off, len)</code> is that
     * some of the bytes in the array <code>b</code> are written to the
     * output stream in order; element <code>b[off]</code> is the first
     * byte written and <code>b[off+len-1]</code> is the last byte written
     * by this operation.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     */
    public final void write(byte b[], int off, int len) throws IOException{
        if (len <= 0)
            return;
        
        int numToBeWritten;
        
        // Writes as much as fits before throwing, so a failed write still fills the region up to
        // end.
        if (position + len > end)
            numToBeWritten = end - position; // may be 0, which is < len-  we'll throw an exception
        else
            numToBeWritten = len;

        System.arraycopy(b, off, array, position, numToBeWritten);
  
        position += numToBeWritten;
        
        if(numToBeWritten < len)
            throw new IOException(UtilMessage.Gen.getPrefixedMessage("err.ba.oob")); 
    }

    /**
     * Resets the <code>position</code> to its beginning.
     */
    public final void reset(){
        position = begin;
    }

    public final int getPosition(){
        return position;
    }

    /**
     * Allowed range is begin..end inclusive; end itself means the region is full.
     */
    public final void setPosition(int position) throws IOException  {
        if (position < begin)
            throw new IOException(UtilMessage.Gen.getPrefixedMessage("err.ba.oob")); 

        if (position > end)
            throw new IOException(UtilMessage.Gen.getPrefixedMessage("err.ba.oob")); 
        
        this.position = position;
    }
    
    public final int getFreeSpace() {
        return end - position;
    }
    
    public final int size() {
        // Bytes written since begin, not the current absolute index.
        return position - begin;
    }
}
