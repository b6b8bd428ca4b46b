/*
 * Abstract base for a statement parameter whose value travels over the SSP stream. The constructor
 * calls setBindInfo, where each subclass fixes its wire type code and size; subclasses also
 * convert incoming values to their internal type and encode or decode the value. setDataIn stores
 * an input value, and in batch mode it also queues it; writeObjectAndIndicatorOn then takes the
 * queued values back oldest first, writing an indicator before each value. Output values are read
 * by readObjectAndIndicatorFrom into the BaseParameter supplied to setDataOut.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseParameter;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.Variable;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

public abstract class SequeLinkParameter implements Variable {
    protected StatementContext stmtCtxt;
    protected int position;
    protected int sqlnkType;
    protected int jdbcType;
    protected BaseParameter bdIn;
    protected BaseParameter bdOut;
    protected BaseExceptions exceptions;
    protected String encoding;
    protected UtilTransliterator ut;
    private int io;
    protected int sqlnkSize;
    private int precision;
    protected int scale;
    protected int baseDataType;
    private boolean isBatch;
    private UnSyncVector bdInBatch;

    SequeLinkParameter( StatementContext stmtCtxt, int sqlnkPosition, int statementParameterType, int scale, int io, 
      BaseExceptions exceptions ) throws SQLException {
        this.stmtCtxt = stmtCtxt;
        this.position = sqlnkPosition;
        this.jdbcType = statementParameterType;
        this.io = io;
        this.exceptions = exceptions;
        this.scale = scale;
        precision = 0;
        encoding = "";
        // overrideEncoding repeats this lookup, so ut stays in step with the encoding field.
        ut = getTransliterator();
        // Runs inside the super constructor, before the subclass constructor body; the subclasses
        // shown only assign sqlnkType and sqlnkSize here, and set baseDataType after this returns.
        setBindInfo();
    }

    public void setType( int newType  ) {
        jdbcType = newType;
    }
    
    public void overrideEncoding( String encoding ) throws SQLException {
        this.encoding = encoding;
        ut = getTransliterator();
    }
    
    private UtilTransliterator getTransliterator() throws SQLException {
        return stmtCtxt.getSsp().getTransliterator( encoding );
    }

	protected abstract void setBindInfo() throws SQLException;
	
	public boolean isLong() {
	    return false;
	}

    public boolean isInput() {
        // An io value of 6 counts as both input and output (see isOutput).
        return io == 2 || io == 6;
    }
    
    public boolean isOutput() {
        return io == 5 || io == 6;
    }
    
    /**
     * Each later setDataIn call adds its value to the queue, and each writeObjectAndIndicatorOn
     * call removes the oldest one.
     */
    public void setBatch() throws SQLException { 
        isBatch = true;
        bdInBatch = new UnSyncVector();
    }
    
	protected abstract void convertDataIn() throws SQLException;    

	/**
	 * Conversion runs only when the supplied value's internal type differs from baseDataType, and
	 * the subclass converts it in place on bdIn.
	 */
	public void setDataIn( BaseParameter p ) throws SQLException {
	    bdIn = p;
		if( bdIn.getType() != baseDataType ) {
			convertDataIn();
		}
		if( isBatch ) {
		    bdInBatch.addElement( bdIn );
		}
	}
	
	public void setDataOut( BaseParameter p ) throws SQLException {
	    // Rejects output binding only if setBatch was called before this.
	    if( isBatch ) {
	        throw Message.Gen.getSqlException( 7417 );
	    }
	    bdOut = p;
	}

	public boolean isNull() {
		// Requires setDataIn to have been called first, because bdIn is read directly.
		return bdIn.isNull();
	}

	/**
	 * Fields go out in a fixed order: position, wire type, JDBC type, io, size, an empty string,
	 * precision and scale.
	 */
	public void writeDefinitionOn( SspOutputStream out ) throws IOException, UtilException {
		out.writeSSPInt32( position );
		out.writeSSPEnum( sqlnkType );
		out.writeSSPEnum( jdbcType );
		out.writeSSPEnum( io );
		out.writeSSPInt32( sqlnkSize );
		out.writeSSPString( "" );
		out.writeSSPInt32( precision );
		out.writeSSPInt32( scale );
	}

	protected abstract void writeToStream( SspOutputStream out ) throws IOException, UtilException;

    public void writeObjectAndIndicatorOn( SspOutputStream out ) 
      throws IOException, UtilException {
        int indicator = 0;
        
        // In batch mode the oldest queued value replaces bdIn before the null check.
        if( isBatch ) {
            bdIn = ( BaseParameter ) bdInBatch.elementAt( 0 );
            bdInBatch.removeElementAt( 0 );
        }
 
        if( isNull() ) {
            // An indicator of -1 marks null, and no value bytes follow it.
            indicator = -1;
        }

        out.writeSSPIndicator( indicator );

        if( indicator != -1 ) {
            writeToStream( out );
        }
	}

	protected abstract void readFromStream( SspInputStream in ) throws IOException, UtilException;

	public void readObjectAndIndicatorFrom( SspInputStream in ) 
	  throws IOException, UtilException {
        int indicator = in.readSSPIndicator();

		// An indicator of -1, or anything lower except -2, is stored as null; for example -3 gives
		// null, while -2 and values of 0 or more go on to readFromStream.
		if( indicator <= -1 && indicator != -2 ) {
			bdOut.setNull( baseDataType );
		}
		else {
			readFromStream( in );	
		}
	}
}
