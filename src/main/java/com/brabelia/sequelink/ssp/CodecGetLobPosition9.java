/*
 * Rebuilds the getLobPosition request so that a character lob (type 2) also sends its encoding
 * name right after the locator. The start offset, enum 2 and pattern follow as in the parent,
 * whose reply decoding is reused.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;

/**
* Codec for getLobPosition (44, "getLongPosition()"), also sending the encoding of character lobs.
*/
public class CodecGetLobPosition9 extends CodecGetLobPosition {

    /*========[ Constructor ]===================================*/
    CodecGetLobPosition9(SspContext context, SspLob lob,
                         byte[] pattern, long start) {
        super(context, lob, pattern, start);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);

        final int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);

        sos.writeSSPBinaryType(lob.getLocator());

        // The encoding goes out in ASCII, and the previous transliterator is restored in finally.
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

        // As in the parent, start is narrowed to int before it is written as UInt32.
        sos.writeSSPUInt32((int)start);
        sos.writeSSPEnum(2);
        lob.writeLobData(sos, pattern, 0, pattern.length);
    }

}
