package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * A class to support JDBC 2.0 API set connection settings.
 */

class CodecSetSettings extends CodecChainedPacket {
    SetSetting[] settings;

    CodecSetSettings(SetSetting[] list, SspContext context) {
        super(19, context);
        this.settings = list;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(context.type);         // context type;
        // Mode 1 only applies the values; no reply values are decoded, unlike the set-get codec.
        sos.writeSSPEnum( 1 );    // this is a setonly;
        // The count written must equal the number of settings that follow.
        int nr = settings.length;
        sos.writeSSPInt32(nr);
        for (int i = 0; i < nr; i++)
            settings[i].writeObjectOn(sos);
    }
}
