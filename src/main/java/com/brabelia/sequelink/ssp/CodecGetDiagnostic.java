/*
 * Decodes the diagnostics the server returns (call 11) into Diagnostic objects. The codec has no
 * context, and encodeBody throws an IOException, so it cannot produce a request body. Each entry
 * holds a message, error code, type, component, function, column and row, read in that order. The
 * type must be 1 or 2 and the component 3 to 6, or decoding stops with an unexpected-value error.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall "getDiagnostic()" (11) */
class CodecGetDiagnostic extends CodecChainedPacket {

    //Input
    //  nothing
    //Output from server
    int nrDiagnostics;
    Diagnostic[] diagnostics;
    //Internal buffer
    Diagnostic diagnostic;
    int contextType;

    CodecGetDiagnostic() {
        super(11, null);
    }

    Diagnostic[] getDiagnostics() {
        return diagnostics;
    }

    void encodeBody() throws IOException {
        throw new IOException();
    }

    void decodeBodyPlus()
        throws IOException, SQLException, UtilException  {
        nrDiagnostics = sis.readSSPInt32();
        diagnostics = new Diagnostic[nrDiagnostics];
        for (int i = 0; i < nrDiagnostics; i++) {
            // The diagnostic field keeps the last entry decoded; if validation throws, earlier
            // entries stay in the array and the later slots stay null.
            diagnostic = diagnostics[i] = new Diagnostic();
            diagnostic.message = sis.readSSPString();
            diagnostic.errorCode = sis.readSSPInt32();
            diagnostic.type = sis.readSSPEnum();
            if (diagnostic.type != 2 && diagnostic.type != 1)
                throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
            diagnostic.component = sis.readSSPEnum();
            if (diagnostic.component != 3 && diagnostic.component != 4 &&
                diagnostic.component != 5 && diagnostic.component != 6)
                throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
            diagnostic.function = sis.readSSPUInt32();
            diagnostic.columnNumber = sis.readSSPInt32();
            diagnostic.rowNumber = sis.readSSPInt32();
        }
    }

}
