/*
 * Truncates a large object (call 49) to a given length. The request names the lob by context, type
 * and locator. For character lobs (type 2) it adds the encoding name in ASCII, then the new
 * length. The reply is a locator that replaces the lob's current one.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Codec for lob truncate (49).
 */
public class CodecLobTruncate extends CodecChainedPacket {
	
	private SspLob lob;
	
	private long lobLength;
    
    /* =================================================================
     *                          Constructor
     * ================================================================= */   
	CodecLobTruncate(SspContext context, SspLob lob, long lobLength){
		super( 49, context);
		this.lob = lob;		
		this.lobLength = lobLength;   
	}
	
    void encodeBody() throws IOException, UtilException {       
        sos.writeSSPRefNum(context.reference);
        final int lobType = lob.getLobType();       
        sos.writeSSPEnum(lobType);        
        sos.writeSSPBinaryType(lob.getLocator());
        // only need an encoding for character type        
        if (lobType == 2) {
            Ssp ssp = context.getSsp();
            UtilTransliterator savedTransliterator = sos.getTransliterator();
            // The finally block restores the stream's previous transliterator, so a failed write
            // does not leave ASCII in force for later strings.
            try {
                sos.setTransliterator(ssp.getAsciiTransliterator());
                sos.writeSSPString(lob.getEncoding());
            } finally {
                sos.setTransliterator(savedTransliterator);
            }       
        }       
        // lobLength is narrowed to int before it goes out as UInt32, so only its low 32 bits are
        // sent.
        sos.writeSSPUInt32((int)lobLength);      
    }
    
    void decodeBodyPlus() throws IOException, SQLException {       
        lob.setLocator(sis.readSSPBinaryType());
    }
    
}
