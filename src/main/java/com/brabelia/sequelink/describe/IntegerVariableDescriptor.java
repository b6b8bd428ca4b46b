package com.brabelia.sequelink.describe;

import com.brabelia.sequelink.ssp.SspInputStream;

import java.io.IOException;

/**
 * VariableDescriptor for 32-bit integers.
 */
public class IntegerVariableDescriptor extends VariableDescriptor {
    // ==========================================================================
    // Constructors
    
    /**
     * Construct an IntegerVariableDescriptor
     * @param id The ID for this variable
     */
    public IntegerVariableDescriptor(int id) {
        // type 3 is the SSP integer type, 4 bytes long
        super(3, id, 4);
    }

    // ==========================================================================
    // VariableDescriptor methods
    
    public void readObjectFrom(SspInputStream in) throws IOException {
        // The value is boxed so getInfo can return it as an Object; the four bytes read here match
        // the length of 4 passed to the superclass constructor.
        object = new Integer(in.readSSPFullInt32());
    }

}
