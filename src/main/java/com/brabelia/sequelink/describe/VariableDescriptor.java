package com.brabelia.sequelink.describe;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * Base class for descriptors of typed SequeLink variables.
 */
public abstract class VariableDescriptor implements Cloneable {
    // ==========================================================================
    // Instance data

    private int type;
    /**
     * Subclasses fill object from readObjectFrom; id and length are written as given and are not
     * checked against the value read.
     */
    protected int id;
    protected int length;
    protected Object object;

    // ==========================================================================
    // Constructors

    /**
     * Construct a VariableDescriptor
     */
    protected VariableDescriptor() {
    }

    /**
     * Construct a VariableDescriptor
     * @param type The type of the SequeLink datatype
     * @param id The ID for this variable
     * @param length The length for this value
     */
    protected VariableDescriptor(int type, int id, int length) {
        this.type = type;
        this.id = id;
        this.length = length;
    }

    // ==========================================================================
    // Accessors

    /**
     * Return the value of this variable.
     * @return The value of this variable.
     */
    public final Object getInfo() {
        return object;
    }

    // ==========================================================================
    // Serialization methods

    /**
     * Write the object's content to the provided output stream.
     * @param out The output stream
     * @throws IOException If an I/O error occurs
     */
    public void writeObjectOn(SspOutputStream out) throws IOException {
        // The order id, type, length is the wire layout, so reordering these writes changes what
        // the reader at the other end sees.
        out.writeSSPInt32(id);
        out.writeSSPEnum(type);
        out.writeSSPInt32(length);
    }

    /**
     * Reads the object's content from the provided input stream and
     * sets the corresponding object variable. The base implementation
     * always throws an IOException.
     * @param in The input stream
     * @throws IOException If an I/O error occurs
     */
    public void readObjectFrom(SspInputStream in) throws IOException, UtilException {
        // Subclasses must override this, so an unknown variable type fails the read instead of
        // leaving object null without notice.
        throw new IOException();
    }

    // ==========================================================================
    // Cloneable methods

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so the clone and the original share the same value object and, for
        // strings, the same transliterator.
        return super.clone();
    }

}
