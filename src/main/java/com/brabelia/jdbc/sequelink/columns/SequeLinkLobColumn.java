package com.brabelia.jdbc.sequelink.columns;

import com.brabelia.jdbc.sequelink.SequeLinkImplConnection;
import com.brabelia.jdbc.sequelink.utilities.ObjectArray;
import com.brabelia.jdbc.slbase.BaseData;
import com.brabelia.sequelink.ctxt.stmt.StatementContext;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.SspInputStream;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A BLOB or CLOB column: the server sends a locator for each row, and the value is a Blob or Clob
 * that reaches the data through it. A null row is stored as a null entry.
 */
public class SequeLinkLobColumn extends SequeLinkColumn {

    private ObjectArray array = new ObjectArray();
    private SequeLinkImplConnection implCon;
    private String encoding;

    public SequeLinkLobColumn(
        StatementContext stmtCtxt,
        SequeLinkColumnDescribe desc,
        int col,
        SequeLinkImplConnection implCon) throws SQLException
    {
        // The kind is fixed once from the describe. Any type other than Types.CLOB is treated as a
        // BLOB.
        super(stmtCtxt, desc, col, (desc.getType() == Types.CLOB) ? BaseData.CLOB : BaseData.BLOB);
        this.implCon = implCon;
        encoding = desc.getEncoding();
        // Assigned after the superclass constructor has returned, so this value replaces any size
        // set earlier.
        sqlnkSize = stmtCtxt.getLobLocatorSize();
    }

    /**
     * The locator size is a setting of the connection; the constructor asks for it.
     */
    protected void setBindInfo() {
        sqlnkType = 12;
    }

    protected void readDataFromStream (SspInputStream in) throws IOException {
        // The locator bytes are kept as read. The data itself is only reached later, through the
        // Blob or Clob.
        array.add(in.readSSPBinaryType());
    }

    protected void readNull () {
        array.add(null);
    }

    public BaseData getData (int columnDataKind, int rowPtr, DiagnosticList warnings) throws SQLException {
        // A null entry is the only marker of SQL NULL, since this column has no flag array.
        byte[] locator = (byte[])array.get(rowPtr);
        if (locator == null) {
            myBaseData.setNull(baseDataType);
        }
        else if (baseDataType == BaseData.CLOB) {
            // Each call creates a new Clob from the stored locator. The encoding comes from the
            // column describe.
            myBaseData.setClob(implCon.createClob(locator, encoding, ut));
        }
        else {
            myBaseData.setBlob(implCon.createBlob(locator));
        }
        return myBaseData;
    }

    /**
     * Only the locators are dropped. Blob or Clob objects already handed out keep their own
     * locator.
     */
    public void clearData() {
        array.reset();
    }

}
