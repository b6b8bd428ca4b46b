/*
 * Replaces the parent's getLobData request body with one that also sends the encoding name of
 * character lobs (type 2), between the locator and the offset. Reply decoding is inherited
 * unchanged.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;

/**
* Codec for getLobData (45), also sending the encoding of character lobs.
*/
public class CodecGetLobData9 extends CodecGetLobData {

    /*========[ Constructor ]===================================*/
    CodecGetLobData9(SspContext context, SspLob lob,
                     byte[] buffer, int bufferOffset,
                     long lobOffset, int lengthToRead) {
        super(context, lob, buffer, bufferOffset, lobOffset,
              lengthToRead);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);

        final int lobType = lob.getLobType();
        sos.writeSSPEnum(lobType);

        sos.writeSSPBinaryType(lob.getLocator());

        // The encoding name is written with the ASCII transliterator. The finally block restores
        // the stream's previous transliterator even if the write fails, so later strings use the
        // usual one.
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

        sos.writeSSPUInt32((int)lobOffset);
        sos.writeSSPInt32(lengthToRead);
    }

}
