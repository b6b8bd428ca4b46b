package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.slbase.BaseColumn;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.sequelink.variables.Variable;
import com.brabelia.slutil.UtilException;
import com.brabelia.slutil.UtilTransliterator;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Base class of the result set columns. A column buffers the values of the fetched rows (the
 * subclasses decode them) and hands one row's value out through the shared myBaseData.
 */
public abstract class SequeLinkColumn extends BaseColumn implements Variable {
    protected StatementContext stmtCtxt;
    protected int position;
    protected int sqlnkType;
    protected int sqlnkSize;
    protected int maxFieldSize;
    protected int baseDataType;
    protected BaseData myBaseData;
    protected UtilTransliterator ut;

    /**
     * The description is copied before setBindInfo runs, because the subclasses' setBindInfo
     * reads precision and maxFieldSize. The position always comes from the describe, since the
     * stream columns pass 0 as column number.
     */
    protected SequeLinkColumn( StatementContext stmtCtxt, SequeLinkColumnDescribe desc, int columnNumber, int baseDataType ) throws SQLException {
        this.stmtCtxt = stmtCtxt;
        this.baseDataType = baseDataType;
        position = desc.getPosition();
        maxFieldSize = desc.getMaxFieldSize();
        sqlType = desc.getType();
        typeName = desc.getTypeName();
        precision = desc.getPrecision();
        scale = desc.getScale();
        displaySize = desc.getDisplaySize();
        nullable = desc.isNullable();
        signed = desc.isSigned();
        columnName = desc.getColumnName();
        columnLabel = desc.getLabel();
        tableName = desc.getTableName();
        // Each column decodes text with the transliterator for its own encoding.
        ut = stmtCtxt.getSsp().getTransliterator( desc.getEncoding() );
        myBaseData = new BaseData();
        // Starts as a null of the column's data type, so it is well-formed before any row is read.
        myBaseData.setNull( baseDataType );
        // Runs last, after every description field is set, since the subclasses read them.
        setBindInfo();
    }

    protected abstract void setBindInfo();

    protected abstract void readDataFromStream( SspInputStream in ) throws IOException, UtilException;

    protected abstract void readNull();

    /**
     * Returns the value of the row at rowOffset in the fetched block, asked as the given kind.
     */
    public abstract BaseData getData( int kind, int rowOffset, DiagnosticList diagnostics ) throws SQLException;

    public abstract void clearData();

    public boolean isLong() {
        return false;
    }

    public boolean isPseudo() {
        return false;
    }

    /**
     * The field order is that of the parameter definitions; a column's direction is 0.
     */
    public void writeDefinitionOn( SspOutputStream out ) throws IOException, UtilException {
        out.writeSSPInt32( position );
        out.writeSSPEnum( sqlnkType );
        out.writeSSPEnum( sqlType );
        // The direction field; a result column is always 0 here.
        out.writeSSPEnum( 0 );
        out.writeSSPInt32( sqlnkSize );
        out.writeSSPString( "" );
        out.writeSSPInt32( precision );
        out.writeSSPInt32( scale );
    }

    public void writeObjectAndIndicatorOn( SspOutputStream out ) throws IOException, UtilException {
        // Columns only receive values. Writing one is a programming error, so this throws an Error
        // rather than an SQLException.
        throw new InternalError( getClass().getName() + " writeObjectAndIndicatorOn" );
    }

    /**
     * Every negative indicator except -2 means null, as for output parameters.
     */
    public void readObjectAndIndicatorFrom( SspInputStream in ) throws IOException, UtilException {
        int indicator = in.readSSPIndicator();
        // Example: -1 and -3 read as null, while -2, like 0 and above, is followed by a value that
        // is read from the stream.
        if( indicator <= -1 && indicator != -2 ) {
            readNull();
        }
        else {
            readDataFromStream( in );
        }
    }

    /**
     * Long columns keep the current row's value before the cursor moves on; others need not.
     */
    public void cacheData( int rowOffset, DiagnosticList diagnostics ) throws SQLException {
    }

    public void clearCache() {
    }

    public void cleanUp() {
    }
}
