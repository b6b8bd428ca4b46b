package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.slbase.BaseImplBlob;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspLob;
import com.brabelia.sequelink.ssp.SspOutputStream;

import java.io.IOException;
import java.sql.SQLException;

/**
 * This class is a SequeLinkImplBlob.
 */
public class SequeLinkImplBlob extends BaseImplBlob implements SspLob {
    private SequeLinkImplConnection implCon;
    private byte[] locator;
    /**
     * -1 means the length is not yet known. writeData and truncate keep a known length current,
     * but never make an unknown one known.
     */
    private long lobLength;
    private boolean moreToCome;
    private int lobOptions;

    public SequeLinkImplBlob(SequeLinkImplConnection implCon, byte[] locator) {
        super(implCon.exceptions);

        this.implCon = implCon;
        this.locator = locator;
        lobLength = -1;
        try {
            // Options are fetched once per lob: bit 1 allows reads, bit 4 allows writes and
            // truncation. A failure becomes an unchecked InternalError, so the constructor never
            // throws SQLException.
            lobOptions = implCon.conCtxt.supportsLobs(DiagnosticList.GetADummyList());
        } catch (SQLException e) {
            throw new InternalError("SequeLinkImplBlob ctor " + e.toString()); //$NON-NLS-1$
        }
    }

    // SspLob interface

    public long getMaxChunkSize() {
        return 30000L;
    }

    /** Read length bytes of data from the lob.
        Read from the offset <code>position</code> of the lob. The first byte 
        in the lob is at position 1.
        The bytes are placed into a byte array <code>bytes</code>, starting
        at position <code>byteOffset</code>, and the length of the read is 
        limited by the maximum length of <code>bytes</code> which is 
        <code>byteCount</code> bytes, and also by the end of the lob.
        Return the number of bytes actually read.
        If at the end of the lob, then read 0 bytes.
        @param bytes the array into which the bytes should be placed
        @param byteOffset offset from the start of the array at which to write.
            The first byte in the array is at offset 0.
        @param position offset within the lob from which the read should start. 
            The first byte in the lob is at position 1.
        @param byteCount the maximum number of bytes to be read
        @return the number of bytes actually read. If 0, then the end of the lob has been read.
    */
    public int readData(byte[] bytes, int byteOffset, long position, int byteCount) throws SQLException {
        // bit 1: lob is readable
        if ((lobOptions & 1) == 0) {
            String[] args = new String[1];
            args[0] = "Blob.readData"; //$NON-NLS-1$
            throw exceptions.getException(6003, args);
        }
        // Our server numbers offsets as 0-based. JDBC numbers offsets as
        // 1-based. Hence we adjust the offset.
        return implCon.getLobData(this, bytes, byteOffset, position - 1, byteCount);
    }

    /** Write length bytes of data to the lob.
        Put the data in a byte array <code>buff</code>, starting at position
        <code>offs</code>, and write it to the lob starting at offset 
        <code>pos</code>
        within the lob. Return the number of bytes actually written.
        @param pos offset from the start of the lob at which to write.
            The first byte in the lob is at offset 1.
        @param buff a byte array containing the data to be written.
        @param offs the offset within buff at which to start writing.
        @param length the number of bytes to write.
    */
    public int writeData(long pos, byte[] buff, int offs, int length) throws SQLException {
        // bit 4: lob is writable
        if ((lobOptions & 4) == 0) {
            String[] args = new String[1];
            args[0] = "Blob.writeData"; //$NON-NLS-1$
            throw exceptions.getException(6003, args);
        }
        // Our server numbers offsets as 0-based. JDBC numbers offsets as
        // 1-based. Hence we adjust the offset.
        int rc = implCon.setLobData(this, buff, offs, pos - 1, length);
        if (lobLength != -1) {
            // rc, the count actually written, is used instead of length, and the length only
            // grows. Example: known length 10 and 5 bytes written at position 8 give max(10, 7 +
            // 5) = 12.
            lobLength = Math.max(lobLength, pos - 1 + rc);
        }
        return rc;
    }

    public long getLength() throws SQLException {
        if (lobLength != -1) {
            return lobLength;
        } else {
            // Returns whatever lobLength holds after the call. If the call does not set it, -1 is
            // returned.
            implCon.getLobLength(this);
            return lobLength;
        }
    }

    public boolean supportsSearch() {
        return true;
    }

    /**
     *	Find the first occurrence of a pattern in a lob.
     *  Search for the pattern <code>byteData</code> in the lob, starting
     *	at position <code>start</code>. Return the position of the first
     *	occurence or -1 if not found. The first byte in the lob is at
     *	position 1.
     */
    public long find(byte[] byteData, long start) throws SQLException {
        // start is passed on unchanged and 1-based, unlike readData and writeData, which subtract
        // one.
        return implCon.getLobPosition(this, byteData, start);
    }

    /**
    *  Truncate a lob to length bytes.
    *  If the lob is already <= length bytes in size, this operation has
    *  no effect.
    */
    public void truncate(long length) throws SQLException {
        if ((lobOptions & 4) == 0) {
            String[] args = new String[1];
            args[0] = "Blob.truncate"; //$NON-NLS-1$
            throw exceptions.getException(6003, args);
        }


        // With an unknown length the server is always called. With a known length only a real
        // shrink is sent, e.g. length 100 and truncate(120) does nothing.
        if ((lobLength == -1) || (length < lobLength)) {
            implCon.lobTruncate(this, length);

            if (lobLength != -1) {
                lobLength = length;
            }
        }
    }

    /**
    * Close the lob by dropping its connection reference.
    */
    public void close() throws SQLException {
        // After close, every call that reaches implCon throws NullPointerException. getLength with
        // a known length still returns it.
        implCon = null;
    }

    // SspLob interface
    public void setLocator(byte[] loc) {
        locator = loc;
    }

    public byte[] getLocator() {
        return locator;
    }

    public int getLobType() {
        // Lob type 1. SequeLinkImplClob returns 2.
        return 1;
    }

    public void setLobLength(long len) {
        lobLength = len;
    }

    public void setMoreToCome(boolean moreToCome) {
        this.moreToCome = moreToCome;
    }

    public String getEncoding() {
        return ""; //$NON-NLS-1$
    }

    public int readLobData(SspInputStream is, byte[] bytes, int offset, int count) throws IOException {
        return is.readSSPLongVarBinary(bytes, offset, count);
    }

    public int writeLobData(SspOutputStream os, byte[] bytes, int offset, int count) throws IOException {
        os.writeSSPLongVarBinary(bytes, offset, count);
        return count;
    }

}
