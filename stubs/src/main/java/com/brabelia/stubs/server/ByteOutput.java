// Part of the stand-in SequeLink server (replaces a SequeLink server's protocol engine).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.net.NetOutput;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A growing byte buffer the server's SspOutputStreams write into; positions may be rewritten.
 */
class ByteOutput extends NetOutput {
    private byte[] buf = new byte[256];
    private int position;
    private int size;

    public void write(int b) {
        if (position == buf.length) {
            buf = Arrays.copyOf(buf, buf.length * 2);
        }
        buf[position++] = (byte) b;
        size = Math.max(size, position);
    }

    public int write(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        write(b, 0, b.length);
        return b.length;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int i) throws IOException {
        if (i < 0 || i > size) {
            throw new IOException("position " + i);
        }
        position = i;
    }

    public int getFreeSpace() {
        return buf.length - position;
    }

    public int getIncrement() {
        return buf.length;
    }

    byte[] toByteArray() {
        return Arrays.copyOf(buf, size);
    }
}
