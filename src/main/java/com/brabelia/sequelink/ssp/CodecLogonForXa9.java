package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Codec for logonForXa request that also reads the server's character set
 */
public class CodecLogonForXa9 extends CodecLogonForXa {
	       
    /* =================================================================
     *                          Constructor
     * ================================================================= */   
    CodecLogonForXa9(AttribList logonParameters, SspContext context){
    	super(logonParameters, context);
    }
    
    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // The reference and XA return code come first on the wire, so the base read must run
        // before the name is read.
        super.decodeBodyPlus();
        
        // read the character set name in ASCII and make it the default
        Ssp ssp = context.getSsp();
        UtilTransliterator savedTransliterator = sis.getTransliterator();
        String charSetName;
        try {
            // The name is read in ASCII. The saved transliterator is restored even if the read
            // throws.
            sis.setTransliterator(ssp.getAsciiTransliterator());
            charSetName = sis.readSSPString();
        } finally {
            sis.setTransliterator(savedTransliterator);
        }
        // The default transliterator changes only after a successful read, so a failed read leaves
        // the old default in place.
        ssp.setDefaultTransliterator(ssp.getTransliterator(charSetName));        
    }
}
