/*
 * Base for long parameters, whose data is sent in parts instead of through the per-value exchange
 * of SequeLinkParameter. The inherited definition, per-value and conversion methods, and
 * setDataIn, throw InternalError here, while setBatch and setDataOut throw SQLExceptions.
 * Subclasses send data through writePartialObjectOn, writeLongData and xfer. writeStream copies a
 * set byte count between streams through the statement's transfer buffer.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.jdbc.slbase.BaseParameter;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.Message;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.sequelink.variables.StreamVariable;
import com.brabelia.slutil.UtilException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract class SequeLinkStreamParameter extends SequeLinkParameter 
  implements StreamVariable {
    /**
     * getTotalLength reports this only when an input value is present and not null.
     */
    protected int totalLength;

    public SequeLinkStreamParameter( StatementContext stmtCtxt, int sqlnkPosition, 
      int statementParameterType, int scale, int io, BaseExceptions exceptions ) 
      throws SQLException {
        super( stmtCtxt, sqlnkPosition, statementParameterType, scale, io, exceptions );
    }

    public boolean isLong() {
        return true;
    }

    public void writeDefinitionOn( SspOutputStream out ) 
      throws IOException {
        throw new InternalError( getClass().getName() + " writeDefinitionOn" );
    }

    public void readObjectAndIndicatorFrom( SspInputStream in ) 
      throws IOException {
        throw new InternalError( getClass().getName() + 
          " readObjectAndIndicatorFrom" );
    }

    public StatementContext getContext() {
        return stmtCtxt;
    }

    public boolean isNull() {
        // A parameter with no input value yet counts as null, where the base class would
        // dereference bdIn.
        if( bdIn == null ) {
            return true;
        }
        return bdIn.isNull();
    }

    public void writeObjectOn( SspOutputStream out, int bytesToSend ) 
      throws IOException {
        throw new InternalError( getClass().getName() + " writeObjectOn" );
    }

    public int readLongData( SspInputStream in, byte[] buffer, 
      int desiredBytesRead, int bytesLeftInBuffer ) throws IOException {
        throw new InternalError( getClass().getName() + " readLongData" );
    }
    
    /**
     * The header resembles writeDefinitionOn, but dataWriteCount takes the size position, and no
     * io, precision or scale follows the empty string.
     */
    public void writePartialObjectOn( SspOutputStream out, int dataWriteCount, 
   		  int canWriteCount, byte[] indicator ) 
      throws IOException, UtilException {
		out.writeSSPInt32( position );
		out.writeSSPEnum( sqlnkType );
		out.writeSSPEnum( jdbcType );
		out.writeSSPInt32( dataWriteCount );
		out.writeSSPString( "" );
    }

	public abstract void writeLongData( SspOutputStream out, 
	  byte[] whatToWrite, int bytesToWrite, int bytesLeftInWriteLongDataPacket) 
	  throws IOException;

	public int getTotalLength() {
		if( bdIn == null ) {
			return 0;
		}
		if( bdIn.isNull() ) {
			return 0;
		}
		return totalLength;
	}

	public void setBatch() throws SQLException { 
		throw Message.Gen.getSqlException( 7426 );
	}

	public void setDataOut( BaseParameter p ) 
	  throws SQLException {
		throw Message.Gen.getSqlException( 7473 );
	}
	
	public void setDataIn( BaseParameter p ) 
	  throws SQLException {
		throw new InternalError( getClass().getName() + " setDataIn" );
	}

	public abstract void xfer( DiagnosticList l ) throws SQLException;

	protected void writeToStream( SspOutputStream out ) 
	  throws IOException, UtilException {
		throw new InternalError( getClass().getName() + " writeToStream" );
	}

	protected void convertDataIn() throws SQLException {
		throw new InternalError( getClass().getName() + " convertDataIn" );
	}

	protected void readFromStream( SspInputStream in ) 
	  throws IOException, UtilException {
		throw new InternalError( getClass().getName() + " readFromStream" );
	}
	
	/**
	 * Copies exactly piByteCount bytes in chunks no larger than the transfer buffer, and throws
	 * EOFException if the source ends early; with a 4096-byte buffer, 10000 bytes take reads of at
	 * most 4096, 4096 and 1808.
	 */
	protected void writeStream( InputStream piStream, OutputStream poStream, 
	  int piByteCount ) throws IOException {
        byte[] buf = stmtCtxt.getXferBuffer();
        int write = Math.min( piByteCount, buf.length );
        // A count of 0 or less writes nothing.
        while( write > 0 ) {
            int bytesRead = piStream.read( buf, 0, write );
            if( bytesRead == -1 ) {
                throw new EOFException();
            }
            // Only the bytes actually read are written, so a short read just leaves a smaller
            // remaining count for the next pass.
            poStream.write( buf, 0, bytesRead );
            piByteCount -= bytesRead;
            write = Math.min( piByteCount, buf.length );
        }
	}
}
