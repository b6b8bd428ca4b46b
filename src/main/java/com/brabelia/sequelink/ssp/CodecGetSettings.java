/*
 * Requests the values of a list of settings (call 19) and stores each answer on the GetSetting
 * that asked for it. The request holds the context reference, the context type, an enum 2, a count
 * and each setting's own encoding. The reply must return exactly as many entries, matched by
 * position.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/* tag: SspCall "getSettings()" (19) */
public class CodecGetSettings extends CodecChainedPacket {

    GetSetting[] settings ; // input

    // Result
    int nrProvides;

    /*==[ constructor ]============================================*/
    CodecGetSettings(GetSetting[] initSettings, SspContext initContext) {
        super(19, initContext);
        settings = initSettings;
    }

    void encodeBody() throws IOException {
        int i;
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(context.type);
        sos.writeSSPEnum(2);

        i = settings.length;
        sos.writeSSPInt32(i);
        for (int j = 0 ; j < i; j++) {
            settings[j].writeObjectOn(sos);
        }
    }

    void decodeBodyPlus()
        throws IOException, SQLException, UtilException {
        nrProvides = sis.readSSPFullInt32();
        // Sending 3 settings and getting 2 back throws before any info is filled in.
        if (nrProvides != settings.length) {
            throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
        }
        for (int i = 0; i < nrProvides; i++) {
            GetSetting aSetting = settings[i];
            aSetting.info = aSetting.readObjectFrom(sis);
        }
    }

}
