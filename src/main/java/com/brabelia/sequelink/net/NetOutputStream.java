package com.brabelia.sequelink.net;

import com.brabelia.sequelink.util.BufferManager;
import com.brabelia.sequelink.util.OutputStreamOnByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//==============================================================================

  public class NetOutputStream extends NetOutput

//==============================================================================
  {

  //============================================================================
  // Variables.
  //============================================================================

    private int preambleSize;
    /**
     * Bytes 0 to preambleSize-1 are kept for a header. Payload starts at begin.
     */
    protected byte[] buf;
    protected int begin;
    protected int end;
    protected int position;


  //============================================================================
  // Constructors/Methods.
  //============================================================================

    //==========================================================================
    // Constructors
    //==========================================================================

    NetOutputStream( int size )
      {
      // The header area is never written by the write methods, because position starts after it.
      preambleSize = size;
      begin = preambleSize;
      buf = BufferManager.GetBuffer();
      end = buf.length;
      position = preambleSize;
      }


    //==========================================================================
    // Write methods
    //==========================================================================

    public final void write( int b ) throws IOException
    {
      // Grows the buffer before the store, so a full buffer never throws on a single byte.
      if ( position >= end )
      {
        buf = BufferManager.GetBiggerBuffer(buf);
        end = buf.length;
      }
    
      buf[position++] = ( byte ) b;
    }
    
    
    /**
    
    * Writes byteCount bytes from buffer, growing the internal
    * buffer until the data fits.
    
    */
    public final void write( byte[] buffer, int offset, int byteCount ) throws IOException
    {
      // nothing to write if byteCount <= 0
      if ( byteCount <= 0  )
      {
        return;
      }
    
      // grow the buffer until the data fits
      while( position + byteCount  > buf.length  )
      {
        buf = BufferManager.GetBiggerBuffer( buf );
        end = buf.length;
      } 
    
      System.arraycopy ( buffer, offset, buf, position, byteCount );
      position += byteCount;
    }


      // Reads at most n bytes from in, limited by the free space left in the
      // buffer (which is grown first if full), and returns the count read.

    public final int write( InputStream in,int  n ) throws IOException
    {
      // Zero or negative n copies nothing and leaves the buffer untouched.
      if ( n <= 0 )
        return ( 0 );

      // The buffer is grown only when it is completely full. Otherwise a read may return fewer
      // than n bytes even though the data is there.
      if ( position == end )
      {
        buf = BufferManager.GetBiggerBuffer( buf );
        end = buf.length;
      }

        // Limits the read to the free space, so a single call never overruns the buffer.
        int max = Math.min ( end - position , n );
    
      n = in.read( buf,position,max);

      position += Math.max( n, 0 );

      return ( n );
    }


    //==========================================================================
    // General Methods
    //==========================================================================

    // Positioning

    public final int getPosition()
      {
      return ( position );
      }

    public final void setPosition(int  i  ) throws IOException
      {
      // A position inside the header area is rejected. A position equal to end is allowed, which
      // leaves no free space.
      if ( i < begin)
        throw ( new IOException() );

      if ( i > end )
        throw ( new IOException() );

      position = i;
      }

    public final int getFreeSpace()
      {
      return ( end - position );
      }

    public int getIncrement()
      {
      return ( BufferManager.getIncrement() );
      }

    // Support methods

    final OutputStream getCurrentHeader()
      {
      // The returned stream writes into the same buf, so header bytes land in front of the payload
      // without a copy.
      return ( new OutputStreamOnByteArray( buf, 0, preambleSize ) );
      }

    final byte[] getCurrentBuffer()
      {
      // Returns the live buffer, not a copy. It is replaced whenever the stream grows, resets or
      // encrypts into a larger buffer.
      return ( buf );
      }

    final void reset()
      {
      // The old buffer goes back to the pool before a fresh one is taken, so callers must not keep
      // it after reset.
      BufferManager.ReturnBuffer( buf );
      buf = BufferManager.GetBuffer();
      end = buf.length;
      position = preambleSize;
      }

    final int getSize()
      {
      // The payload size excludes the header. With a 12-byte preamble and position 40, the size is
      // 28.
      return ( position - begin );
      }

    // Clean up

    public void close()
      {
      // The null check makes a second close harmless. Any write after close fails because buf is
      // null.
      if ( buf != null )
        BufferManager.ReturnBuffer( buf );

      buf = null;
      }

    /**
     * encrypt
     * This functions encrypts using the given encryptor the buffer. The class
     * does not need to be told the size because the offset is in the class
     * as begin so encrypting does not need to know the size to be encrypted.
     */
    public void encrypt( NetCrypto handler ) throws NetworkException
    {
        int size = position - begin;
        // Encryption output can be larger than its input. With begin 12, size 10 and newsize 16,
        // the buffer needs 28 bytes.
        int newsize = handler.getEncryptionOutputSize( size );
        
        if(buf.length < begin + newsize)
        {
            //current buffer is too small: need to reallocate one
            buf = BufferManager.GetBiggerBuffer(buf, begin + newsize);
        }
        
        // Encrypts in place from begin, then moves position to the end of the ciphertext, so
        // getSize reports the encrypted length.
        position = begin + handler.encrypt( buf, begin, size, buf, begin );
    }
  }
