/*
 * Abstract output stream that can also copy up to a byte count from an InputStream, and that
 * exposes a settable write position, the free space left and a growth increment.
 */
package com.brabelia.sequelink.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//==============================================================================

  abstract public class NetOutput extends OutputStream

//==============================================================================
  {
    abstract public int write( InputStream in,int  n ) throws IOException;

    abstract public int getPosition() throws IOException;

    abstract public void setPosition( int i ) throws IOException;

    abstract public int getFreeSpace();

    abstract public int getIncrement();
  }
