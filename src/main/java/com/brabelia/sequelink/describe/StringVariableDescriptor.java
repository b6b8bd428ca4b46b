package com.brabelia.sequelink.describe;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;

/**
 * VariableDescriptor for string values.
 */
public class StringVariableDescriptor extends VariableDescriptor {
    // ==========================================================================
    // Instance variables

    private UtilTransliterator transliterator;

    // ==========================================================================
    // Constructors

    /**
     * Construct a StringVariableDescriptor
     * @param id The ID for this variable
     * @param length The length for this string value
     */
    public StringVariableDescriptor(int id, int length) {
        // type 4 is the SSP string type
        super(4, id, length);
    }

    /**
     * Construct a StringVariableDescriptor
     * @param id The ID for this variable
     * @param length The length for this string value
     * @param trans The transliterator
     */
    public StringVariableDescriptor(int id, int length, UtilTransliterator trans) {
        super(4, id, length);
        // A null transliterator here behaves the same as the two-argument constructor.
        this.transliterator = trans;
    }

    // ==========================================================================
    // VariableDescriptor methods
    
    public void readObjectFrom(SspInputStream in) throws IOException, UtilException {
        // use the transliterator specified in constructor if specified
        if (transliterator == null) {
            // With no transliterator of its own, the descriptor decodes with whatever the stream
            // currently has set.
            object = in.readSSPString();
        }
        else {
            UtilTransliterator oldTrans = in.getTransliterator();
            // When the stream already uses this transliterator, the read needs no swap and nothing
            // must be restored afterwards.
            if (oldTrans == transliterator) {
                object = in.readSSPString();
            }
            else {
                try {
                    // The stream's transliterator is shared state, so it is replaced only for this
                    // one string read.
                    in.setTransliterator(transliterator);
                    object = in.readSSPString();
                }
                finally {
                    // Restoring in finally keeps later reads on the stream using the caller's
                    // transliterator even when readSSPString throws an IOException or
                    // UtilException.
                    in.setTransliterator(oldTrans);
                }
            }
        }

    }

}
