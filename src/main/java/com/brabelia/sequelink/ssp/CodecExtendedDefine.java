/*
 * Sends a define request (call 7) made of the context reference and an array of variable
 * definitions. The array is a full Int32 count, then each Variable writing its own definition, in
 * vector order. This class decodes nothing from the reply.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.Variable;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

/* tag: SspCall extendedDefine() (7) */
public class CodecExtendedDefine extends CodecChainedPacket {

    UnSyncVector definitions;

    /*==[ constructor ]============================================*/
    CodecExtendedDefine(UnSyncVector initDefinitions, SspContext initContext) {
        super(7, initContext);
        definitions = initDefinitions;
    }

    /* Format:
      SSPRefNum context
      SSPArray definitions
    */
    void encodeBody()
        throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        int count;
        // The count is taken only after the reference has been written, so a null vector still
        // yields a well-formed body of the reference plus a zero count.
        try { count = definitions.size(); }
        catch (NullPointerException npe) {
            // null definitions are sent as an array of 0 length
            sos.writeSSPFullInt32(0);
            return;
        }
        sos.writeSSPFullInt32(count);
        Variable v;
        for (int i = 0; i < count; i++) {
            v = (Variable)definitions.elementAt(i);
            v.writeDefinitionOn(sos);
        }
    }

}
