/*
 * Maps a JDBC type code to one of the parameter classes, then stamps the requested code on the
 * result, so several codes share one encoding while the parameter still carries the caller's type;
 * only the decimal class takes the scale.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.jdbc.slbase.BaseExceptions;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Chooses the parameter class for a JDBC type. The parameter sends the type itself, so that the
 * server binds the value as the caller asked.
 */
public class SequeLinkParameterFactory {
    /**
     * Types without a class of their own go as character values; BIGINT goes as a decimal, which
     * holds every long.
     */
    public static SequeLinkParameter create( StatementContext stmtCtxt, int position, int jdbcType, 
      int scale, int io, BaseExceptions exceptions ) throws SQLException {
        SequeLinkParameter p;
        switch( jdbcType ) {
        // All these bit and small integer codes are sent as 4-byte integers.
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            p = new SequeLinkIntegerParameter( stmtCtxt, position, io, exceptions );
            break;
        case Types.REAL:
            p = new SequeLinkRealParameter( stmtCtxt, position, io, exceptions );
            break;
        // FLOAT shares the 8-byte double parameter; REAL has its own class.
        case Types.FLOAT:
        case Types.DOUBLE:
            p = new SequeLinkDoubleParameter( stmtCtxt, position, io, exceptions );
            break;
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
            p = new SequeLinkNumericParameter( stmtCtxt, position, scale, io, exceptions );
            break;
        case Types.DATE:
            p = new SequeLinkDateParameter( stmtCtxt, position, io, exceptions );
            break;
        case Types.TIME:
            p = new SequeLinkTimeParameter( stmtCtxt, position, io, exceptions );
            break;
        case Types.TIMESTAMP:
            p = new SequeLinkTimestampParameter( stmtCtxt, position, io, exceptions );
            break;
        case Types.BINARY:
        case Types.VARBINARY:
            p = new SequeLinkVarbinaryParameter( stmtCtxt, position, io, exceptions );
            break;
        // BLOB is sent like LONGVARBINARY, whole value read at set time and then sent in partial
        // bind packets.
        case Types.LONGVARBINARY:
        case Types.BLOB:
            p = new SequeLinkLongvarbinaryParameter( stmtCtxt, position, io, exceptions );
            break;
        // Every long or LOB character type, national or not, is encoded and sent as long character
        // data.
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            p = new SequeLinkLongvarcharParameter( stmtCtxt, position, io, exceptions );
            break;
        // CHAR, VARCHAR and any code not listed above fall through to the character parameter.
        default:
            p = new SequeLinkVarcharParameter( stmtCtxt, position, io, exceptions );
        }
        // For example TINYINT builds an integer parameter constructed with Types.INTEGER, and this
        // call sets TINYINT back on it.
        p.setType( jdbcType );
        return p;
    }
}
