/*
 * Sends a free-variables request (call 9) made of the context reference and a kind enum; nothing
 * is decoded from the reply here.
 */
package com.brabelia.sequelink.ssp;

import java.io.IOException;

/* tag: SspCall "freeVariables()" (9) */
public class CodecFreeVariables extends CodecChainedPacket {

    int kind;

    /*==[ constructor ]============================================*/
    CodecFreeVariables(int initKind, SspContext initContext) {
        super(9, initContext);
        kind = initKind;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(kind);
    }

}
