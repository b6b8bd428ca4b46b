/*
 * Gives long-data columns a common base in which data moves through the subclass's readLongData
 * instead of being buffered row by row. The constructor always passes column index 0 to the
 * superclass, isLong reports true, and writeObjectOn sends a fixed four-field header built from
 * the column's position and sqlnkType. getContext hands the statement context to code that works
 * through the StreamVariable interface.
 */
package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.sequelink.variables.StreamVariable;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/*
 * Base class for stream columns (long character and binary data).
 * Methods that only make sense for ordinary, row-buffered columns
 * throw an InternalError when called on a stream column.
 */
public abstract class SequeLinkStreamColumn 
extends SequeLinkColumn
implements StreamVariable 
{
    /* ------------------- non-abstract methods ------------------- */ 

    SequeLinkStreamColumn (StatementContext stmtCtxt, 
        SequeLinkColumnDescribe desc, int baseDataType) 
    throws SQLException 
    {
        // There is no col parameter, so every stream column is built with index 0.
        super(stmtCtxt, desc, 0, baseDataType);
    }

    public boolean isLong() { 
		return true; 
	}

    public void writeDefinitionOn (SspOutputStream out) 
    throws IOException 
    { throw new InternalError(this.getClass().getName()+" writeDefinitionOn"); }

    public void readObjectAndIndicatorFrom (SspInputStream in) 
    throws IOException 
    { throw new InternalError(this.getClass().getName()+" readObjectAndIndicatorFrom"); }

    protected void readDataFromStream (SspInputStream in)
    throws IOException, UtilException 
	{ throw new InternalError(this.getClass().getName()+" readDataFromStream"); }

    protected void readNull () 
    { throw new InternalError(this.getClass().getName()+" readNull"); }

	// Stream columns keep no buffered rows.
    public void clearData () { }


    /* ------------------- methods from StreamVariable ------------------- */

    public StatementContext getContext() {
        return stmtCtxt;
    }

    public void writePartialObjectOn(SspOutputStream out, int offset, int length, byte[] buf) throws IOException
    { throw new InternalError(this.getClass().getName()+" writePartialObjectOn"); }

    public void writeLongData  (SspOutputStream out, byte[] buf, int offset, int length) throws IOException
    { throw new InternalError(this.getClass().getName()+" writeLongData"); }
    
    public int getTotalLength()
    { throw new InternalError(this.getClass().getName()+" getTotalLength"); }

	public boolean isNull()
    { throw new InternalError(this.getClass().getName()+" isNull"); }
	
    /**
     * Writes position, sqlnkType as an enum, the given length and an empty string, in that order;
     * the length is sent as passed and is not checked against any stored data, since this class
     * stores none.
     */
    public void writeObjectOn(SspOutputStream out, int length) 
    throws IOException, UtilException 
    {
        out.writeSSPInt32(position);
        out.writeSSPEnum(sqlnkType);
        out.writeSSPInt32(length);
        out.writeSSPString("");
    }


    /* ------------------- abstract methods ------------------- */ 

    public abstract int readLongData    (SspInputStream in, byte[] buf, int offset, int length) throws IOException;
    
}
