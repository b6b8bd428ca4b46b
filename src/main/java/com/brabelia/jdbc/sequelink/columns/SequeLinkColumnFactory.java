package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.SequeLinkImplConnection;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Chooses the column class for a described column by its SQL type. Types without a class of their
 * own are read as character data.
 */
public class SequeLinkColumnFactory {

    /**
     * For catalog results, a DATA_TYPE column maps the driver's own type codes and character
     * columns share repeated values. BLOB and CLOB columns reach their data through the
     * connection.
     */
    public static SequeLinkColumn create( StatementContext stmtCtxt, SequeLinkColumnDescribe desc, boolean catalog, SequeLinkImplConnection implCon ) throws SQLException {
        // Normal columns take their 1-based cursor position as column number; the long column
        // classes are built without one.
        int col = desc.getPosition();
        switch( desc.getType() ) {
            case Types.BLOB:
            case Types.CLOB:
                return new SequeLinkLobColumn( stmtCtxt, desc, col, implCon );
            case Types.BINARY:
            case Types.VARBINARY:
                return new SequeLinkVarbinaryColumn( stmtCtxt, desc, col );
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                // Only in catalog results, and only for an integer-kind column named DATA_TYPE in
                // any case, are the driver's own type codes mapped.
                if( catalog && "DATA_TYPE".equalsIgnoreCase( desc.getColumnName() ) ) {
                    return new SequeLinkDatatypeColumn( stmtCtxt, desc, col );
                }
                return new SequeLinkIntegerColumn( stmtCtxt, desc, col );
            case Types.REAL:
                return new SequeLinkRealColumn( stmtCtxt, desc, col );
            case Types.FLOAT:
            case Types.DOUBLE:
                return new SequeLinkDoubleColumn( stmtCtxt, desc, col );
            case Types.NUMERIC:
            case Types.DECIMAL:
            // BIGINT goes through the numeric column, not the integer one.
            case Types.BIGINT:
                return new SequeLinkNumericColumn( stmtCtxt, desc, col );
            case Types.DATE:
                return new SequeLinkDateColumn( stmtCtxt, desc, col );
            case Types.TIME:
                return new SequeLinkTimeColumn( stmtCtxt, desc, col );
            case Types.TIMESTAMP:
                return new SequeLinkTimestampColumn( stmtCtxt, desc, col );
            // Long types, national CLOB included after the describe's folding, get stream columns,
            // which make a result set fetch one row per block.
            case Types.LONGVARCHAR:
                return new SequeLinkLongvarcharColumn( stmtCtxt, desc );
            case Types.LONGVARBINARY:
                return new SequeLinkLongvarbinaryColumn( stmtCtxt, desc );
            default:
                // Every other type, character or not, is read as character data. The catalog flag
                // lets repeated values be shared.
                return new SequeLinkVarcharColumn( stmtCtxt, desc, col, catalog );
        }
    }
}
