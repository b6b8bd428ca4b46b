/*
 * Decodes a logon reply that carries the server's character set name after the context reference
 * handled by the parent. The name is read in ASCII and then used to set the Ssp default
 * transliterator.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

/* tag: "logon9()" */
class CodecLogon9 extends CodecLogon {

    /*==[ constructor ]============================================*/
    CodecLogon9(AttribList initLogonParameters, SspContext initContext) {
        super(initLogonParameters, initContext);
    }
    
    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // The reference comes before the name in the reply, so the parent must read first.
        super.decodeBodyPlus();
        
        // read the character set name in ASCII and make it the default
        Ssp ssp = context.getSsp();
        UtilTransliterator savedTransliterator = sis.getTransliterator();
        String charSetName;
        try {
            sis.setTransliterator(ssp.getAsciiTransliterator());
            charSetName = sis.readSSPString();
        } finally {
            sis.setTransliterator(savedTransliterator);
        }
        ssp.setDefaultTransliterator(ssp.getTransliterator(charSetName));        
    }
}
