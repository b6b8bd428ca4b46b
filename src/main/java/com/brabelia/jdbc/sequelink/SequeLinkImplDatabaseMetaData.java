package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.sequelink.parameters.SequeLinkVarcharParameter;
import com.brabelia.jdbc.slbase.BaseImplDatabaseMetaData;
import com.brabelia.jdbc.slbase.BaseImplResultSet;
import com.brabelia.jdbc.slbase.BaseParameter;
import com.brabelia.sequelink.ctxt.conn.ConnectionContext;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilResource;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The SequeLink side of DatabaseMetaData. A fact of the database is a setting of the connection,
 * read once through its PidList; a catalog call is an execute RSN on a statement of its own, with
 * its arguments as character parameters. The driver's own facts are answered here.
 */
public class SequeLinkImplDatabaseMetaData extends BaseImplDatabaseMetaData {

    /**
     * The catalog calls; the request number (RSN) of each is its index here plus 1.
     */
    public static final String[] RSN_CALLS = {
        "getTables", "getColumns", "getPrimaryKeys", "getImportedKeys", "getExportedKeys", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "getCrossReference", "getIndexInfo", "getTypeInfo", "getSchemas", "getCatalogs", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "getTableTypes", "getProcedures", "getProcedureColumns", "getColumnPrivileges", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "getTablePrivileges", "getBestRowIdentifier", "getVersionColumns"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * The PID of the first fact in PID_FACTS; each next one has the next PID.
     */
    public static final int FIRST_PID = 12001;

    /**
     * The facts of the database besides its name, version and user, by the name of the
     * DatabaseMetaData method that reports them. Flags come as ints, 0 for false.
     */
    public static final String[] PID_FACTS = {
        "getIdentifierQuoteString", "getSQLKeywords", "getNumericFunctions", "getStringFunctions",
        "getSystemFunctions", "getTimeDateFunctions", "getSearchStringEscape",
        "getExtraNameCharacters", "getSchemaTerm", "getProcedureTerm", "getCatalogTerm",
        "getCatalogSeparator", "allProceduresAreCallable", "allTablesAreSelectable", "isReadOnly",
        "nullsAreSortedHigh", "nullsAreSortedLow", "nullsAreSortedAtStart", "nullsAreSortedAtEnd",
        "usesLocalFiles", "usesLocalFilePerTable", "supportsMixedCaseIdentifiers",
        "storesUpperCaseIdentifiers", "storesLowerCaseIdentifiers", "storesMixedCaseIdentifiers",
        "supportsMixedCaseQuotedIdentifiers", "storesUpperCaseQuotedIdentifiers",
        "storesLowerCaseQuotedIdentifiers", "storesMixedCaseQuotedIdentifiers",
        "supportsAlterTableWithAddColumn", "supportsAlterTableWithDropColumn",
        "supportsColumnAliasing", "nullPlusNonNullIsNull", "supportsConvert",
        "supportsTableCorrelationNames", "supportsDifferentTableCorrelationNames",
        "supportsExpressionsInOrderBy", "supportsOrderByUnrelated", "supportsGroupBy",
        "supportsGroupByUnrelated", "supportsGroupByBeyondSelect", "supportsLikeEscapeClause",
        "supportsMultipleTransactions", "supportsNonNullableColumns", "supportsMinimumSQLGrammar",
        "supportsCoreSQLGrammar", "supportsExtendedSQLGrammar", "supportsANSI92EntryLevelSQL",
        "supportsANSI92IntermediateSQL", "supportsANSI92FullSQL",
        "supportsIntegrityEnhancementFacility", "supportsOuterJoins", "supportsFullOuterJoins",
        "supportsLimitedOuterJoins", "isCatalogAtStart", "supportsSchemasInDataManipulation",
        "supportsSchemasInProcedureCalls", "supportsSchemasInTableDefinitions",
        "supportsSchemasInIndexDefinitions", "supportsSchemasInPrivilegeDefinitions",
        "supportsCatalogsInDataManipulation", "supportsCatalogsInProcedureCalls",
        "supportsCatalogsInTableDefinitions", "supportsCatalogsInIndexDefinitions",
        "supportsCatalogsInPrivilegeDefinitions", "supportsPositionedDelete",
        "supportsPositionedUpdate", "supportsSelectForUpdate", "supportsStoredProcedures",
        "supportsSubqueriesInComparisons", "supportsSubqueriesInExists", "supportsSubqueriesInIns",
        "supportsSubqueriesInQuantifieds", "supportsCorrelatedSubqueries", "supportsUnion",
        "supportsUnionAll", "supportsOpenCursorsAcrossCommit", "supportsOpenCursorsAcrossRollback",
        "supportsOpenStatementsAcrossCommit", "supportsOpenStatementsAcrossRollback",
        "doesMaxRowSizeIncludeBlobs", "supportsTransactions",
        "supportsDataDefinitionAndDataManipulationTransactions",
        "supportsDataManipulationTransactionsOnly", "dataDefinitionCausesTransactionCommit",
        "dataDefinitionIgnoredInTransactions", "locatorsUpdateCopy",
        "supportsStoredFunctionsUsingCallSyntax", "supportsRefCursors", "supportsSharding",
        "getMaxBinaryLiteralLength", "getMaxCharLiteralLength", "getMaxColumnNameLength",
        "getMaxColumnsInGroupBy", "getMaxColumnsInIndex", "getMaxColumnsInOrderBy",
        "getMaxColumnsInSelect", "getMaxColumnsInTable", "getMaxConnections",
        "getMaxCursorNameLength", "getMaxIndexLength", "getMaxSchemaNameLength",
        "getMaxProcedureNameLength", "getMaxCatalogNameLength", "getMaxRowSize",
        "getMaxStatementLength", "getMaxStatements", "getMaxTableNameLength",
        "getMaxTablesInSelect", "getMaxUserNameLength", "getDefaultTransactionIsolation",
        "getDatabaseMajorVersion", "getDatabaseMinorVersion", "getSQLStateType",
        "supportsMultipleResultSets", "getResultSetHoldability",
        "autoCommitFailureClosesAllResultSets", "getClientApplicationNameLength",
        "getClientHostNameLength", "getClientUserLength", "getClientAccountingInfoLength"
    };

    private SequeLinkImplConnection implCon;

    SequeLinkImplDatabaseMetaData(SequeLinkImplConnection implCon) {
        this.implCon = implCon;
    }

    /**
     * Returns the 0-based index of the first equal name, or -1 when none matches. An unknown name
     * therefore gives PID FIRST_PID - 1 in getPid and RSN 0 in getResultSet.
     */
    static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The PID of a fact: the connection context's own for the database name, version and user.
     */
    private static int getPid(String name) {
        // These three facts have PIDs of their own on the connection context and are not in
        // PID_FACTS, so they are matched before the table lookup.
        if (name.equals("getDatabaseProductName")) { //$NON-NLS-1$
            return ConnectionContext.PID_DBMS_NAME;
        }
        if (name.equals("getDatabaseProductVersion")) { //$NON-NLS-1$
            return ConnectionContext.PID_DBMS_VERSION;
        }
        if (name.equals("getUserName")) { //$NON-NLS-1$
            return ConnectionContext.PID_USER_NAME;
        }
        // A fact's PID follows from its place in PID_FACTS, e.g. getSQLKeywords at index 1 gives
        // 12002. Inserting or reordering names there shifts every PID after it.
        return FIRST_PID + indexOf(PID_FACTS, name);
    }

    /**
     * The driver's name and version are answered locally; every other name is read as text from
     * the open connection's PidList.
     */
    public String getString(String name) throws SQLException {
        if (name.equals("getDriverName")) { //$NON-NLS-1$
            return "SequeLink JDBC Driver"; //$NON-NLS-1$
        }
        if (name.equals("getDriverVersion")) { //$NON-NLS-1$
            // major.minor.buildid from sequelink.properties, "??" for what it lacks, as
            // SequeLinkDriver prints it
            Properties props = new Properties();
            // If the resource cannot be read, props stays empty and the version reads "??.??.??".
            try {
                props = new UtilResource(SequeLinkDriver.class, "sequelink.properties").getAsProperties(); //$NON-NLS-1$
            } catch (Exception e) {
            }
            return props.getProperty("driverMajorVersion", "??") + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + props.getProperty("driverMinorVersion", "??") + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + props.getProperty("buildid", "??"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return implCon.getOpenConCtxt().getPidList().getPidString(getPid(name), implCon.diag);
    }

    /**
     * Flags come back as ints, 0 for false. The driver's versions and savepoint support are
     * answered without asking the server.
     */
    public int getInt(String name) throws SQLException {
        if (name.equals("getDriverMajorVersion")) { //$NON-NLS-1$
            // A driver instance is made only to read its version numbers.
            return new SequeLinkDriver().getMajorVersion();
        }
        if (name.equals("getDriverMinorVersion")) { //$NON-NLS-1$
            return new SequeLinkDriver().getMinorVersion();
        }
        // savepoints came with SSP 8
        if (name.equals("supportsSavepoints")) { //$NON-NLS-1$
            // The answer follows the flag convention: 1 from SSP version 8 upwards, else 0.
            return implCon.conCtxt.getSsp().getSspVersion() >= 8 ? 1 : 0;
        }
        return implCon.getOpenConCtxt().getPidList().getPidInt(getPid(name), implCon.diag);
    }

    /**
     * Sends the call's RSN with each argument as a character parameter: a String[] as its items
     * joined by commas, an Integer or Boolean as its decimal or "true"/"false" text.
     */
    public BaseImplResultSet getResultSet(String name, Object[] args) throws SQLException {
        // Each catalog call gets a statement of its own; the returned result set owns it and
        // closes it.
        SequeLinkImplStatement stmt = (SequeLinkImplStatement) implCon.createImplStatement();
        UnSyncVector params = new UnSyncVector();
        try {
            // Argument i goes out as parameter i + 1, so the order of args is the order the RSN
            // expects.
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                BaseParameter value = new BaseParameter();
                if (arg instanceof String[]) {
                    // An array is sent as one value, e.g. {"TABLE", "VIEW"} becomes "TABLE,VIEW".
                    value.setString(String.join(",", (String[]) arg)); //$NON-NLS-1$
                } else {
                    // A null argument stays a null parameter; an Integer 5 becomes "5", a Boolean
                    // "true" or "false".
                    value.setString(arg == null ? null : arg.toString());
                }
                // 2 is the direction code that getParameters also gives an input-only parameter.
                SequeLinkVarcharParameter param = new SequeLinkVarcharParameter(stmt.getStatementContext(), i + 1, 2, implCon.exceptions);
                param.setDataIn(value);
                params.addElement(param);
            }
            // The RSN is the 1-based place in RSN_CALLS, e.g. getTables is 1 and getVersionColumns
            // is 17.
            SequeLinkImplResultSet rs = stmt.execRsn(indexOf(RSN_CALLS, name) + 1, params);
            // No Statement object holds this statement, so closing the result set must close it.
            rs.setCloseStatement(true);
            return rs;
        } catch (SQLException e) {
            // the statement is the call's own, so nothing else would close it
            stmt.close();
            // The statement is closed first, then the original exception goes to the caller
            // unchanged.
            throw e;
        }
    }
}
