/*
 * Overrides the getLobLength request body to append the encoding name of character lobs (type 2)
 * after the locator; the parent decodes the reply.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;

/**
* Codec for getLobLength (43, "getLongLength()"), also sending the encoding of character lobs.
*/
public class CodecGetLobLength9 extends CodecGetLobLength {

    /*========[ Constructor ]===================================*/
    CodecGetLobLength9(SspContext context, SspLob lob) {
        super(context, lob);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);

        final int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);

        sos.writeSSPBinaryType(lob.getLocator());

        // The name is written in ASCII, and the stream's earlier transliterator is restored in
        // finally whether or not the write succeeds.
        if (lobType == 2) {
            Ssp ssp = context.getSsp();
            UtilTransliterator savedTransliterator = sos.getTransliterator();
            try {
                sos.setTransliterator(ssp.getAsciiTransliterator());
                sos.writeSSPString(lob.getEncoding());
            } finally {
                sos.setTransliterator(savedTransliterator);
            }
         }
    }


}
