/*
 * Implements a character lob whose JDBC-side data is UCS-2 bytes, two per character, while the
 * server side holds text encoded by the supplied transliterator. Each read, write and truncate
 * first checks the lob options the connection reports (bit 1 readable, bit 4 writable). Positions
 * are converted from 1-based to 0-based before the work is delegated to the connection. lobLength
 * of -1 means the length is not yet known. The SSP stream callbacks convert between the server
 * string form and UCS-2.
 */
package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.slbase.BaseImplClob;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspLob;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;
import com.brabelia.slutil.UtilTransliteratorForUCS2;

import java.io.IOException;
import java.sql.SQLException;

public class SequeLinkImplClob extends BaseImplClob implements SspLob {
    private SequeLinkImplConnection implCon;
    private byte[] locator;
    private long lobLength;
    private boolean moreToCome;
    private int lobOptions;
    private String encoding;

    /**
     * Converts between Java strings and the server-side byte encoding, for writes, searches and
     * reads.
     */
    private UtilTransliterator ut;

    private UtilTransliteratorForUCS2 ucs2;

    public SequeLinkImplClob(SequeLinkImplConnection implCon, byte[] locator, String encoding, UtilTransliterator ut) {
        super(implCon.exceptions);

        this.implCon = implCon;
        this.locator = locator;
        lobLength = -1;
        try {
            lobOptions = implCon.conCtxt.supportsLobs(DiagnosticList.GetADummyList());
        } catch (SQLException e) {
            throw new InternalError("SequeLinkImplClob ctor " + e.toString()); //$NON-NLS-1$
        }
        this.ut = ut;
        this.encoding = encoding;
        ucs2 = new UtilTransliteratorForUCS2();
    }

    // BaseImplClob interface
    public int getCharacterEncoding() {
        return 2;
    }

    // SspLob interface

    public long getMaxChunkSize() {
        return 30000L;
    }

    /**
     * pos is 1-based, and the server receives pos - 1, so reading from position 1 asks for server
     * offset 0.
     */
    public int readData(byte[] cbuff, int offs, long pos, int length) throws SQLException {
        // bit 1: lob is readable
        if ((lobOptions & 1) == 0) {
            String[] args = new String[1];
            args[0] = "Clob.readData"; //$NON-NLS-1$
            throw exceptions.getException(6003, args);
        }
        // Our server numbers offsets as 0-based. JDBC numbers offsets as
        // 1-based. Hence we adjust the offset.
        return implCon.getLobData(this, cbuff, offs, pos - 1, length);
    }

    public int writeData(long pos, byte[] buff, int offs, int length) throws SQLException {
        // bit 4: lob is writable
        if ((lobOptions & 4) == 0) {
            String[] args = new String[1];
            args[0] = "Clob.writeData"; //$NON-NLS-1$
            throw exceptions.getException(6003, args);
        }

        String s;
        byte[] buff1;
        try {
            // length counts characters, so length * 2 UCS-2 bytes are taken from buff. For
            // example, length 3 at offs 0 decodes bytes 0 to 5 into a three-character string,
            // which is then re-encoded with ut.
            s = ucs2.decode(buff, offs, length * 2);
            buff1 = ut.encode(s);
        } catch (UtilException ue) {
            SQLException se = Message.Gen.getSqlException(7452);
            Message.Gen.addMessageToSQLException(se, ue.getMessage());
            throw se;
        }
        // we always write the entire thing
        implCon.setLobData(this, buff1, 0, pos - 1, buff1.length);
        // The result of setLobData is not used; rc is the character count, so a known length grows
        // in characters. Writing 3 characters at pos 10 onto a known length of 5 gives max(5, 9 +
        // 3) = 12.
        int rc = length;
        if (lobLength != -1) {
            lobLength = Math.max(lobLength, pos - 1 + rc);
        }
        return rc;
    }

    /**
     * Returns the cached length when known; otherwise asks implCon.getLobLength and returns
     * whatever lobLength holds afterwards.
     */
    public long getLength() throws SQLException {
        if (lobLength != -1) {
            return lobLength;
        } else {
            implCon.getLobLength(this);
            return lobLength;
        }
    }

    public boolean supportsSearch() {
        return true;
    }

    public long find(String searchString, long start) throws SQLException {
        byte[] buff;

        try {
            // The pattern is encoded with ut so that it is compared against the server's stored
            // bytes; start is passed on unchanged, unlike readData's offset.
            buff = ut.encode(searchString);
        } catch (UtilException ue) {
            SQLException se = Message.Gen.getSqlException(7452);
            Message.Gen.addMessageToSQLException(se, ue.getMessage());
            throw se;
        }


        return implCon.getLobPosition(this, buff, start);
    }

    public void truncate(long length) throws SQLException {
        if ((lobOptions & 4) == 0) {
            String[] args = new String[1];
            args[0] = "Clob.truncate"; //$NON-NLS-1$
            throw exceptions.getException(6003, args);
        }

        // With the length unknown, the truncate is always sent; with it known, only a shorter
        // length is sent, so a known 12 and truncate(20) does nothing.
        if ((lobLength == -1) || (length < lobLength)) {
            implCon.lobTruncate(this, length);

            if (lobLength != -1) {
                lobLength = length;
            }
        }
    }

    public void close() throws SQLException {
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
        return 2;
    }

    public void setLobLength(long len) {
        lobLength = len;
    }

    public void setMoreToCome(boolean moreToCome) {
        this.moreToCome = moreToCome;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Reads one SSP string using ut, swapping it onto the stream only when the stream uses a
     * different transliterator. The finally block restores the stream's own transliterator even if
     * the read fails. The string is then copied into bytes at offset as UCS-2.
     */
    public int readLobData(SspInputStream is, byte[] bytes, int offset, int count) throws IOException, UtilException {
        UtilTransliterator isTranslit = is.getTransliterator();
        String s;
        if (isTranslit == ut) {
            s = is.readSSPString();
        } else {
            try {
                is.setTransliterator(ut);
                s = is.readSSPString();
            } finally {
                is.setTransliterator(isTranslit);
            }
        }
        byte[] buff = ucs2.encode(s);
        System.arraycopy(buff, 0, bytes, offset, buff.length);
        return buff.length;
    }

    public int writeLobData(SspOutputStream os, byte[] bytes, int offset, int count) throws IOException, UtilException {
        // Sends the given bytes as an SSP long varchar and reports count as written.
        os.writeSSPLongVarChar(bytes, offset, count);

        return count;
    }
}
