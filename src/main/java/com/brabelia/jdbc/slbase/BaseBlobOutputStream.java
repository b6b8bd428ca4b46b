package com.brabelia.jdbc.slbase;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Class BaseBlobOutputStream
 * 
 */
public class BaseBlobOutputStream extends OutputStream {
    private BaseBlob blob;
    private BaseImplBlob implBlob;
    private Object synchronizer;
    private BaseExceptions exceptions;
    private long curPosition;

    /**
     * Create an output stream to the underlying BaseImplBlob derivative
     * 
     * @param implBlob
     *            BaseImplBlob implementation
     * @param pos
     *            initial position in the Blob
     */
    public BaseBlobOutputStream(BaseBlob blob, BaseImplBlob implBlob,
            long pos, Object synch, BaseExceptions exceptions) {
        this.blob = blob;
        this.implBlob = implBlob;
        this.synchronizer = synch;
        this.exceptions = exceptions;

        // Positions below 1 start writing at 1.
        if (pos >= 1)
            curPosition = pos;
        else
            curPosition = 1;
    }

    // =========================================================================================================================
    // Methods

    /**
     * Writes the specified byte to this output stream. The byte to be written
     * is the eight low-order bits of the argument <code>b</code>. The 24
     * high-order bits of <code>b</code> are ignored.
     * 
     * @param b
     *            the <code>byte</code>.
     * @exception IOException
     *                if an I/O error occurs. In particular, an
     *                <code>IOException</code> is thrown if the output
     *                stream has been closed.
     */
    public void write(int b) throws IOException {
        byte[] bData = new byte[1];

        // Only the low 8 bits of b are kept.
        bData[0] = (byte) b;
        write(bData, 0, 1);
    }

    /**
     * Writes <code>b.length</code> bytes from the specified byte array to
     * this output stream, like <code>write(b, 0, b.length)</code>.
     * 
     * @param b
     *            the data.
     * @exception IOException
     *                if an I/O error occurs.
     * @see OutputStream#write(byte[], int, int)
     */
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at
     * offset <code>off</code> to this output stream.
     * 
     * @param b
     *            the data.
     * @param off
     *            the start offset in the data.
     * @param len
     *            the number of bytes to write.
     * @exception IOException
     *                if an I/O error occurs. In particular, an
     *                <code>IOException</code> is thrown if the output stream
     *                is closed.
     */
    public void write(byte b[], int off, int len) throws IOException {
        // Uses the owning Blob's lock, so stream writes do not interleave with other calls on that
        // Blob.
        synchronized (synchronizer) {
            // Checked before the zero-length shortcut, so even an empty write to a closed stream
            // fails.
            validateClosed();

            if (len == 0) {
                return;
            }

            // Ensure correctness of off and len parameters.
            if ((off < 0) || ((off + len) > b.length)) {
                // Argument errors are reported as IOException carrying the message for error 6069.
                Exception ex = exceptions.getException(6069, new String[] { "write" });
                throw new IOException(ex.getMessage());
            }

            try {
                int written = implBlob.writeData(curPosition, b, off, len);
                // Advances by the bytes actually written before the short-write check, so the
                // position matches the stored data.
                curPosition += written;

                // A short write raises 6079, which the catch below turns into an IOException.
                if (written != len) {
                    throw exceptions.getException(6079);
                }
            } catch (SQLException e) {
                throw new IOException(e.getMessage());
            }

        }
    }

    /**
     * Closes this output stream. A closed stream cannot perform output
     * operations and cannot be reopened.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */
    public void close() throws IOException {
        // Repeated close is harmless; any later write fails in validateClosed.
        this.implBlob = null; // only detaches the stream; the Blob stays open
    }

    // =========================================================================================================================
    // Helper methods

    void validateClosed() throws IOException {
        // The stream counts as closed once implBlob is null.
        if (this.implBlob == null) {
            Exception ex = exceptions.getException(6009);
            throw new IOException(ex.getMessage());
        }
    }

}
