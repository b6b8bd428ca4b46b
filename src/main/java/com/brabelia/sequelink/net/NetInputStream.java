package com.brabelia.sequelink.net;

import com.brabelia.sequelink.util.BufferManager;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class allows for the reading and alteration of the buffer
 * array which contains either encrypted or unencrypted data.
 *
 */
public class NetInputStream extends InputStream {

    /**
     * Bytes from pos up to count are unread; mark is where reset returns.
     */
    protected byte buf[];
    protected int pos;
    protected int mark = 0;
    protected int count;

    /**
     * Creates a <code>NetInputStream</code> so
     * that it  uses <code>buf</code> as its
     * buffer array.
     * The buffer array is not copied.
     * @param   buf   the input buffer.
     */
        public NetInputStream(byte buf[])
        {
        this.buf = buf;
        this.pos = 0;
        this.count = buf.length;
    }

        public NetInputStream(byte buf[], int offset, int length)
        {
        this.buf = buf;
        this.pos = offset;
            // count is clamped to the array length, so an oversized length cannot read past the
            // buffer.
            this.count = Math.min(offset + length, buf.length);
    }

    /**
     * Reads the next byte of data from this input stream. The value 
     * byte is returned as an <code>int</code> in the range 
     * <code>0</code> to <code>255</code>. If no byte is available 
     * because the end of the stream has been reached, the value 
     * <code>-1</code> is returned. 
     * <p> 
     * The <code>read</code> method of 
     * <code>NetInputStream</code> cannot block. 
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *         stream is reached.
     */
    public int read()
    {
        return (pos < count) ? (buf[pos++] & 0xff) : -1;
    }

    /**
     * Reads up to <code>len</code> bytes of data into an array of bytes 
     * from this input stream.  
     * If <code>pos</code> equals <code>count</code>, 
     * then <code>-1</code> is returned to indicate
     * end of file. Otherwise, the  number <code>k</code> 
     * of bytes read is equal to the smaller of  
     * <code>len</code> and <code>count-pos</code>. 
     * If <code>k</code> is positive, then bytes
     * <code>buf[pos]</code> through <code>buf[pos+k-1]</code> are 
     * copied into <code>b[off]</code>  through 
     * <code>b[off+k-1]</code> in the manner performed by 
     * <code>System.arraycopy</code>. The
     * value <code>k</code> is added into <code>pos</code>
     * and <code>k</code> is returned.
     * <p>
     * This <code>read</code> method 
     * cannot block.  
     *
     * @param   b     the buffer into which the data is read.
     * @param   off   the start offset in array     <code>b</code>
     *                   at which the data is written.
     * @param   len   the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     * @see     #pos
     * @see     java.lang.System#arraycopy(java.lang.Object, int,
     *                           java.lang.Object, int, int)
     */
    public int read(byte b[], int off, int len)
    {
        if (pos >= count)
            return -1;

        // Reads are limited to what remains before count.
        if ((pos + len) > count)
            len = (count - pos);

        if (len <= 0)
            return 0;

        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }


    /**
     * Skips <code>n</code> bytes of input from this input stream. Fewer 
     * bytes might be skipped if the end of the input stream is reached. 
     * The actual number <code>k</code>
     * of bytes to be skipped is equal to the smaller
     * of <code>n</code> and  <code>count-pos</code>.
     * The value <code>k</code> is added into <code>pos</code>
     * and <code>k</code> is returned.
     *
     * @param   n   the number of bytes to be skipped.
     * @return  the actual number of bytes skipped.
     */
    public long skip(long n)
    {
        // A negative n returns 0 and leaves the position unchanged.
        if ((pos + n) > count)
            n = (count - pos);

        if (n < 0)
            return 0;

        pos += n;
        return n;
    }

    /**
     * Returns the number of bytes that can be read from this input stream
     * before blocking. It is defined as <code>count - pos</code>.
     * <code>NetInputStream</code> will never cause calling thread to block,
     * so the value returned by this method is both maximum and minimum number
     * of bytes available.
     *
     * @return  the number of bytes that can be read from this input stream
     *          before blocking.
     */
    public int available()
    {
        return count - pos;
    }

    /**
     * Tests if this <code>InputStream</code> supports mark/reset.
     * The <code>markSupported</code> method of
     * <code>NetInputStream</code> always returns <code>true</code>.
     */
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Set the current marked position in the stream.
     * <code>NetInputStream</code> object is already set up for
     * this purpose, so <code>readAheadLimit</code> has no meaning here.
     */
    public void mark(int readAheadLimit)
    {
        mark = pos;
    }

    /**
     * Resets the buffer to the marked position.  The marked position
     * is initially zero for a <code>NetInputStream</code>, or
     * the position specified by a call to <code>mark</code>.
     */
    public void reset()
    {
        pos = mark;
    }

    /**
     * Resets the buffer to the byte array specified and also allows specifiying
     * offset and length.
     */
    public void replaceBuffer(byte buf[], int offset, int length)
    {
        // The old buffer goes back to BufferManager before being replaced, so callers must not
        // keep using it.
        BufferManager.ReturnBuffer(this.buf);
        this.buf = buf;
        this.pos = offset;
        this.count = Math.min(offset + length, this.buf.length);
    }

    public void close()
    {
        // Nulling buf makes repeated close calls harmless; any later read throws.
        if (this.buf != null) {
            BufferManager.ReturnBuffer(this.buf);
            this.buf = null;
        }
    }

    public void decrypt(NetCrypto encryptor) throws NetworkException
    {
        // Decrypts in place from pos, growing the buffer first if the output would not fit; count
        // becomes the end of the plaintext.
        int count = this.count - this.pos;
        int decryptOutputSize = encryptor.getDecryptionOutputSize(count);
        if (this.buf.length < (decryptOutputSize + this.pos)) {
            this.buf = BufferManager.GetBiggerBuffer(this.buf, (decryptOutputSize + this.pos));
        }
        this.count = encryptor.decrypt(this.buf, this.pos, count, this.buf, this.pos) + this.pos;
    }

    public ByteBuffer getByteBuffer()
    {
        // Wraps the unread region without copying, so changes show through in both views.
        return ByteBuffer.wrap(this.buf, this.pos, this.count - this.pos);
    }

} // NetInputStream
