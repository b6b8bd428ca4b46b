/*
 * Carries one admin sub-request and its reply. encode writes the id, entity type and two attribute
 * lists to an SSP stream. decode reads the reply's return code, skips the listed entity instances,
 * then reads a fresh attribute list, which callers then read through getReturnCode and
 * getAttributes.
 */
package com.brabelia.sequelink.admin;

import com.brabelia.sequelink.ssp.AttribList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

public class AdminSubVerb {

    int id;
    int entityType;
    AttribList pkAttributes;
    AttribList attributes;
    int returnCode;
    int nrEntityInstances;

    public AdminSubVerb(int id, int entityType, AttribList pkAttributes, AttribList attributes) {
        this.id = id;
        this.entityType = entityType;
        this.pkAttributes = pkAttributes;
        this.attributes = attributes;
    }

    public void encode(SspOutputStream out) throws IOException, UtilException {
        out.writeSSPInt32(id);
        out.writeSSPUInt32(entityType);

        // A missing list is written as a full 32-bit zero in its place, so each slot in the
        // request still carries a value.
        if (pkAttributes != null)
            pkAttributes.encode(out);
        else
            out.writeSSPFullInt32(0);

        if (attributes != null)
            attributes.encode(out);
        else
            out.writeSSPFullInt32(0);
    }
    public void decode(SspInputStream in) throws IOException, UtilException {
        returnCode = in.readSSPUInt32();

        // read entityInstances
        readEntityInstances(in);
        
        // Replaces any list passed to the constructor, so after decode getAttributes returns the
        // reply's list.
        attributes = new AttribList();
        attributes.decode(in);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public AttribList getAttributes() {
        return attributes;
    }

    private void readEntityInstances(SspInputStream in) throws IOException, UtilException {

        // A count of zero or less skips the loop; otherwise each instance's type and key list must
        // still be read to move the stream past them.
        nrEntityInstances = in.readSSPFullInt32();
        for (int i = 0; i < nrEntityInstances; i++) {
            // entity type and key attributes are read and discarded
            int entityType = in.readSSPInt32();
            AttribList pkAttributes = new AttribList();
            pkAttributes.decode(in);
        }
    }

}
