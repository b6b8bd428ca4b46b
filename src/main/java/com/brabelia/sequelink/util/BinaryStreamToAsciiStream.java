package com.brabelia.sequelink.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Convenience class for converting an InputStream of binary data into a
 * Stream of ASCII characters written as hex-formatted digits 0-9 and A-F.
 */
public class BinaryStreamToAsciiStream extends InputStream{
    private InputStream in;
    /**
     * Set by close so later reads and resets fail with an IOException.
     */
    boolean isClosed = false;
    /**
     * hibyte is true when the next character to return is the high digit of a new source byte;
     * markHibyte saves that state for reset.
     */
    boolean hibyte = true, markHibyte;
    int lastByte, markLastByte;

    /** Used to convert hex-values to ASCII digits */
    private final static byte[] Digits = {
        '0','1','2','3','4','5','6','7','8','9',
        'A','B','C','D','E','F'
    };

    /** Constructor */
    public BinaryStreamToAsciiStream(InputStream in){ this.in = in; }

    /** @see java.io.InputStream#available */
    public int available() throws IOException{
        // Each pending source byte yields two characters, plus one for the low digit still owed
        // from lastByte.
        return (hibyte ? 0 : 1) + in.available() * 2;
    }

    /** @see java.io.InputStream#close */
    public synchronized void close() throws IOException{
        isClosed = true;
        in.close();
    }

    /** @see java.io.InputStream#mark */
    public synchronized void mark(int readLimit){
        markHibyte = hibyte;
        markLastByte = lastByte;
        // Two output characters per source byte, rounded up: a limit of 5 characters reserves 3
        // bytes.
        in.mark( (readLimit + 1) / 2 );
    }

    /** @see java.io.InputStream#markSupported */
    public boolean markSupported(){ return in.markSupported(); }

    /** @see java.io.InputStream#read */
    public synchronized int read() throws IOException{
        ensureOpen();
        if(hibyte){
            // The low nibble of this byte is kept in lastByte for the following call.
            lastByte = in.read();
            if(lastByte == -1)
                return -1;
            hibyte = false;
            return Digits[(lastByte >> 4) & 0xF];
        }else{
            hibyte = true;
            return Digits[lastByte & 0xF];
        }
    }

    /** @see java.io.InputStream#reset */
    public synchronized void reset() throws IOException{
        ensureOpen();
        // The source rewinds to the byte after the marked one, so if the mark was set between the
        // two digits, the marked byte is restored to resume on its low digit.
        in.reset();
        hibyte = true;
        if(!markHibyte){
            lastByte = markLastByte;
            hibyte = false;
        }
    }

    private void ensureOpen() throws IOException {
        if(isClosed)
            throw new IOException(UtilMessage.Gen.getPrefixedMessage("err.stream.closed"));
    }
}
