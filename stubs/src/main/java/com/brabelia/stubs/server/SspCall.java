// Part of the stand-in SequeLink server (replaces a SequeLink server's protocol engine).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.sequelink.ssp.SspStreamFactory;
import com.brabelia.slutil.UtilTransliterator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * One codec of a request: its body to read, and the two parts of its reply entry to write. The
 * "minus" part goes back even when the call fails; the "plus" part only when it succeeds.
 */
public class SspCall {
    public final int sspCall;
    public final SspSession session;
    public final SspInputStream in;
    public final SspOutputStream minus;
    public final SspOutputStream plus;
    /** Warnings that go back ahead of this call's entry. */
    public final List<SQLWarning> warnings = new ArrayList<>();
    final ByteOutput minusBytes = new ByteOutput();
    final ByteOutput plusBytes = new ByteOutput();

    SspCall(int sspCall, SspSession session, byte[] body) {
        this.sspCall = sspCall;
        this.session = session;
        in = SspStreamFactory.GetInputStream();
        in.setInputStream(new ByteArrayInputStream(body));
        minus = SspStreamFactory.GetOutputStream();
        minus.setOutputStream(minusBytes);
        plus = SspStreamFactory.GetOutputStream();
        plus.setOutputStream(plusBytes);
        setTransliterator(session.transliterator);
    }

    /** Sets the character set of the strings this call reads and writes. */
    public void setTransliterator(UtilTransliterator xlit) {
        in.setTransliterator(xlit);
        minus.setTransliterator(xlit);
        plus.setTransliterator(xlit);
    }

    /**
     * Reads a context reference; 0 stands for the context opened earlier in the same request.
     */
    public int readRef() throws IOException, SQLException {
        int reference = in.readSSPRefNum();
        if (reference == 0) {
            reference = session.lastOpened;
        }
        if (!session.contexts.containsKey(reference)) {
            throw new SQLException("Invalid context reference " + reference, "HY000");
        }
        return reference;
    }
}
