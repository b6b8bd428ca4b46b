/*
 * Answers JDBC DatabaseMetaData and ExtDatabaseMetaData queries for one connection by splitting
 * them three ways. Plain facts about the database (strings, booleans and ints) are forwarded to
 * implDmd using the JDBC method's own name as the key, so each literal must match a key that
 * implDmd recognises. Catalog queries pack their arguments into an Object array in parameter
 * order, and the result from implDmd is wrapped in a BaseResultSet that carries the connection's
 * exception factory. Facts this layer fixes for itself are returned as constants, a few
 * argument-taking checks are derived from their argument-free counterparts, and catalog calls the
 * protocol lacks throw a not-supported exception taken from the connection.
 */
package com.brabelia.jdbc.slbase;

import com.brabelia.jdbc.extensions.ExtDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The driver's DatabaseMetaData. Facts of the database and the catalog calls go to the
 * BaseImplDatabaseMetaData under the name of the method that asks for them; facts of this JDBC
 * layer itself are answered here.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData, ExtDatabaseMetaData {
    /**
     * Returned by getConnection. Its exceptions factory builds the not-supported and unwrap errors
     * and is handed to every result set made by catalog. Within this class it is assigned only in
     * the constructor.
     */
    BaseConnection connection;
    /**
     * The source of every database fact and catalog result in this class. Each query reaches it by
     * a string name rather than by a typed method, so a misspelt name fails only when that query
     * is first run.
     */
    BaseImplDatabaseMetaData implDmd;

    /**
     * Neither argument is checked here. A null implDmd fails with NullPointerException on the
     * first forwarded query, and a null connection fails on the first catalog call or error path,
     * while getConnection would simply return null.
     */
    public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData implDmd) {
        this.connection = connection;
        this.implDmd = implDmd;
    }

    /**
     * Runs the catalog call of the named DatabaseMetaData method with its arguments.
     */
    private ResultSet catalog(String name, Object[] args) throws SQLException {
        // implDmd picks the query from name, so name must be the exact JDBC method name. args
        // follow that method's parameter order, with primitives boxed and an empty array for the
        // parameterless calls. Each call builds a new BaseResultSet, and any SQLException thrown
        // by implDmd is not caught here.
        return new BaseResultSet(null, implDmd.getResultSet(name, args), connection.exceptions);
    }

    // ---- facts of this JDBC layer

    public Connection getConnection() throws SQLException {
        // Returns the same BaseConnection passed to the constructor, not a wrapper around it.
        return connection;
    }

    /**
     * null, as JDBC allows: the connection keeps its properties, not the URL they came from.
     */
    public String getURL() throws SQLException {
        return null;
    }

    /**
     * The driver's versions; 0 when the driver cannot tell them, as BaseDriver does.
     */
    private int driverVersion(String name) {
        // The two driver version methods of DatabaseMetaData declare no SQLException, so a failure
        // from implDmd cannot be passed on and must be turned into a value here.
        try {
            return implDmd.getInt(name);
        } catch (SQLException e) {
            // The exception is dropped, so a caller sees only 0 and never learns why the lookup
            // failed; a driver whose real major version is 0 looks the same.
            return 0;
        }
    }

    public int getDriverMajorVersion() {
        // The key matches the interface method name, as with every other forwarded fact.
        return driverVersion("getDriverMajorVersion"); //$NON-NLS-1$
    }

    public int getDriverMinorVersion() {
        return driverVersion("getDriverMinorVersion"); //$NON-NLS-1$
    }

    public int getJDBCMajorVersion() throws SQLException {
        // Fixed by this layer and reported without asking implDmd, whatever the server is.
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 3;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        // Row ids are reported unsupported without consulting the server.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        // Reported as supported by this layer itself; implDmd is not asked.
        return true;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        // Generated keys are reported unsupported, so generatedKeyAlwaysReturned below is false as
        // well, keeping the two answers consistent.
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        // With this false, a caller should expect only one result set from a statement to be open
        // at a time, whatever supportsMultipleResultSets reports from the server.
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    /**
     * Result sets are forward-only and read-only, so changes are neither seen nor detected.
     */
    public boolean supportsResultSetType(int type) throws SQLException {
        // Only the forward-only type passes. For example, TYPE_SCROLL_INSENSITIVE or
        // TYPE_SCROLL_SENSITIVE gives false.
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // Both conditions must hold. For example, (TYPE_FORWARD_ONLY, CONCUR_UPDATABLE) gives
        // false, and so does (TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY).
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // The type argument is ignored here and in the five visibility methods that follow, so
        // each returns false for any type, even an unsupported one.
        return false;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    /**
     * As with visibility, detection is false for any type passed, because forward-only read-only
     * results never show changed rows.
     */
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    // ---- facts of the database that take an argument, from the ones that take none

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // A holdability is supported only if it equals the default reported by implDmd, and each
        // call asks implDmd again. For example, if the server reports HOLD_CURSORS_OVER_COMMIT
        // (1), then CLOSE_CURSORS_AT_COMMIT (2) gives false.
        return holdability == getResultSetHoldability();
    }

    /**
     * A setting carries no argument, so every pair of types gets the server's general answer.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        // Both type codes are unused, and a failure of supportsConvert() propagates from here
        // unchanged.
        return supportsConvert();
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // TRANSACTION_NONE (0) is never reported as supported. Any other level, whatever its
        // value, follows supportsTransactions(); for example, TRANSACTION_SERIALIZABLE (8) gives
        // true exactly when the server reports transactions.
        return level != Connection.TRANSACTION_NONE && supportsTransactions();
    }

    // ---- the ExtDatabaseMetaData lengths

    public int getClientApplicationNameLength() throws SQLException {
        // Unlike the driver versions, these lengths declare SQLException, so a failure from
        // implDmd reaches the caller instead of becoming 0.
        return implDmd.getInt("getClientApplicationNameLength"); //$NON-NLS-1$
    }

    public int getClientHostNameLength() throws SQLException {
        return implDmd.getInt("getClientHostNameLength"); //$NON-NLS-1$
    }

    public int getClientUserLength() throws SQLException {
        return implDmd.getInt("getClientUserLength"); //$NON-NLS-1$
    }

    public int getClientAccountingInfoLength() throws SQLException {
        return implDmd.getInt("getClientAccountingInfoLength"); //$NON-NLS-1$
    }

    // ---- catalog calls

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // Patterns and nulls are passed through as they are; this layer does no escaping or
        // matching of its own.
        return catalog("getProcedures", new Object[] {catalog, schemaPattern, procedureNamePattern}); //$NON-NLS-1$
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return catalog("getProcedureColumns", new Object[] {catalog, schemaPattern, procedureNamePattern, columnNamePattern}); //$NON-NLS-1$
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // The types array goes into the argument array as a single element, not spread out, so a
        // null types becomes one null argument and the call always has four arguments.
        return catalog("getTables", new Object[] {catalog, schemaPattern, tableNamePattern, types}); //$NON-NLS-1$
    }

    public ResultSet getSchemas() throws SQLException {
        // Delegates with both arguments null so that implDmd sees only the two-argument form of
        // getSchemas.
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return catalog("getSchemas", new Object[] {catalog, schemaPattern}); //$NON-NLS-1$
    }

    public ResultSet getCatalogs() throws SQLException {
        // An empty array marks a query that takes no arguments; it is still passed, never null.
        return catalog("getCatalogs", new Object[0]); //$NON-NLS-1$
    }

    public ResultSet getTableTypes() throws SQLException {
        return catalog("getTableTypes", new Object[0]); //$NON-NLS-1$
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return catalog("getColumns", new Object[] {catalog, schemaPattern, tableNamePattern, columnNamePattern}); //$NON-NLS-1$
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return catalog("getColumnPrivileges", new Object[] {catalog, schema, table, columnNamePattern}); //$NON-NLS-1$
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return catalog("getTablePrivileges", new Object[] {catalog, schemaPattern, tableNamePattern}); //$NON-NLS-1$
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        // scope and nullable are boxed, so implDmd receives an Integer and a Boolean in the fourth
        // and fifth positions.
        return catalog("getBestRowIdentifier", new Object[] {catalog, schema, table, Integer.valueOf(scope), Boolean.valueOf(nullable)}); //$NON-NLS-1$
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return catalog("getVersionColumns", new Object[] {catalog, schema, table}); //$NON-NLS-1$
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return catalog("getPrimaryKeys", new Object[] {catalog, schema, table}); //$NON-NLS-1$
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalog("getImportedKeys", new Object[] {catalog, schema, table}); //$NON-NLS-1$
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalog("getExportedKeys", new Object[] {catalog, schema, table}); //$NON-NLS-1$
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        // Six arguments, with the three parent names first and then the three foreign names,
        // matching the JDBC parameter order.
        return catalog("getCrossReference", new Object[] {parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable}); //$NON-NLS-1$
    }

    public ResultSet getTypeInfo() throws SQLException {
        return catalog("getTypeInfo", new Object[0]); //$NON-NLS-1$
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // unique and approximate are boxed into Booleans in the fourth and fifth positions.
        return catalog("getIndexInfo", new Object[] {catalog, schema, table, Boolean.valueOf(unique), Boolean.valueOf(approximate)}); //$NON-NLS-1$
    }

    // ---- catalog calls the protocol does not carry

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        // The exception is built by the connection's exceptions factory and then thrown. implDmd
        // is never asked, so these calls fail the same way whatever the server could do.
        throw connection.exceptions.getNotSupported("getUDTs"); //$NON-NLS-1$
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw connection.exceptions.getNotSupported("getSuperTypes"); //$NON-NLS-1$
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw connection.exceptions.getNotSupported("getSuperTables"); //$NON-NLS-1$
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw connection.exceptions.getNotSupported("getAttributes"); //$NON-NLS-1$
    }

    /**
     * Also unsupported, even though the ExtDatabaseMetaData client-info lengths above are answered
     * by the server.
     */
    public ResultSet getClientInfoProperties() throws SQLException {
        throw connection.exceptions.getNotSupported("getClientInfoProperties"); //$NON-NLS-1$
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw connection.exceptions.getNotSupported("getFunctions"); //$NON-NLS-1$
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw connection.exceptions.getNotSupported("getFunctionColumns"); //$NON-NLS-1$
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw connection.exceptions.getNotSupported("getPseudoColumns"); //$NON-NLS-1$
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds only for types this object already is, such as DatabaseMetaData,
        // ExtDatabaseMetaData or this class. implDmd is never exposed through unwrap.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Any other interface gets the connection's error numbered 6069 with "unwrap" as its
        // argument. A null iface throws NullPointerException from isInstance before this point.
        throw connection.exceptions.getException(6069, new String[] {"unwrap"}); //$NON-NLS-1$
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Gives true exactly when unwrap would succeed for the same iface.
        return iface.isInstance(this);
    }

    // ---- facts of the database

    public String getUserName() throws SQLException {
        // String facts come from implDmd on each call; nothing is cached in this class, so
        // repeated calls repeat the lookup.
        return implDmd.getString("getUserName"); //$NON-NLS-1$
    }

    public String getDatabaseProductName() throws SQLException {
        return implDmd.getString("getDatabaseProductName"); //$NON-NLS-1$
    }

    public String getDatabaseProductVersion() throws SQLException {
        return implDmd.getString("getDatabaseProductVersion"); //$NON-NLS-1$
    }

    public String getDriverName() throws SQLException {
        // Unlike the int driver versions, the name and version strings declare SQLException, so a
        // failure here propagates instead of being swallowed.
        return implDmd.getString("getDriverName"); //$NON-NLS-1$
    }

    public String getDriverVersion() throws SQLException {
        return implDmd.getString("getDriverVersion"); //$NON-NLS-1$
    }

    public String getIdentifierQuoteString() throws SQLException {
        return implDmd.getString("getIdentifierQuoteString"); //$NON-NLS-1$
    }

    public String getSQLKeywords() throws SQLException {
        return implDmd.getString("getSQLKeywords"); //$NON-NLS-1$
    }

    public String getNumericFunctions() throws SQLException {
        return implDmd.getString("getNumericFunctions"); //$NON-NLS-1$
    }

    public String getStringFunctions() throws SQLException {
        return implDmd.getString("getStringFunctions"); //$NON-NLS-1$
    }

    public String getSystemFunctions() throws SQLException {
        return implDmd.getString("getSystemFunctions"); //$NON-NLS-1$
    }

    public String getTimeDateFunctions() throws SQLException {
        return implDmd.getString("getTimeDateFunctions"); //$NON-NLS-1$
    }

    public String getSearchStringEscape() throws SQLException {
        return implDmd.getString("getSearchStringEscape"); //$NON-NLS-1$
    }

    public String getExtraNameCharacters() throws SQLException {
        return implDmd.getString("getExtraNameCharacters"); //$NON-NLS-1$
    }

    public String getSchemaTerm() throws SQLException {
        return implDmd.getString("getSchemaTerm"); //$NON-NLS-1$
    }

    public String getProcedureTerm() throws SQLException {
        return implDmd.getString("getProcedureTerm"); //$NON-NLS-1$
    }

    public String getCatalogTerm() throws SQLException {
        return implDmd.getString("getCatalogTerm"); //$NON-NLS-1$
    }

    public String getCatalogSeparator() throws SQLException {
        return implDmd.getString("getCatalogSeparator"); //$NON-NLS-1$
    }

    public boolean allProceduresAreCallable() throws SQLException {
        // Boolean facts are forwarded by name in the same way, and a failed lookup propagates as
        // SQLException.
        return implDmd.getBoolean("allProceduresAreCallable"); //$NON-NLS-1$
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return implDmd.getBoolean("allTablesAreSelectable"); //$NON-NLS-1$
    }

    public boolean isReadOnly() throws SQLException {
        return implDmd.getBoolean("isReadOnly"); //$NON-NLS-1$
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return implDmd.getBoolean("nullsAreSortedHigh"); //$NON-NLS-1$
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return implDmd.getBoolean("nullsAreSortedLow"); //$NON-NLS-1$
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return implDmd.getBoolean("nullsAreSortedAtStart"); //$NON-NLS-1$
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return implDmd.getBoolean("nullsAreSortedAtEnd"); //$NON-NLS-1$
    }

    public boolean usesLocalFiles() throws SQLException {
        return implDmd.getBoolean("usesLocalFiles"); //$NON-NLS-1$
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return implDmd.getBoolean("usesLocalFilePerTable"); //$NON-NLS-1$
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return implDmd.getBoolean("supportsMixedCaseIdentifiers"); //$NON-NLS-1$
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return implDmd.getBoolean("storesUpperCaseIdentifiers"); //$NON-NLS-1$
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return implDmd.getBoolean("storesLowerCaseIdentifiers"); //$NON-NLS-1$
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return implDmd.getBoolean("storesMixedCaseIdentifiers"); //$NON-NLS-1$
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return implDmd.getBoolean("supportsMixedCaseQuotedIdentifiers"); //$NON-NLS-1$
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return implDmd.getBoolean("storesUpperCaseQuotedIdentifiers"); //$NON-NLS-1$
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return implDmd.getBoolean("storesLowerCaseQuotedIdentifiers"); //$NON-NLS-1$
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return implDmd.getBoolean("storesMixedCaseQuotedIdentifiers"); //$NON-NLS-1$
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return implDmd.getBoolean("supportsAlterTableWithAddColumn"); //$NON-NLS-1$
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return implDmd.getBoolean("supportsAlterTableWithDropColumn"); //$NON-NLS-1$
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return implDmd.getBoolean("supportsColumnAliasing"); //$NON-NLS-1$
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return implDmd.getBoolean("nullPlusNonNullIsNull"); //$NON-NLS-1$
    }

    public boolean supportsConvert() throws SQLException {
        // Also feeds supportsConvert(int, int), so this one answer decides every type pair.
        return implDmd.getBoolean("supportsConvert"); //$NON-NLS-1$
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return implDmd.getBoolean("supportsTableCorrelationNames"); //$NON-NLS-1$
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return implDmd.getBoolean("supportsDifferentTableCorrelationNames"); //$NON-NLS-1$
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return implDmd.getBoolean("supportsExpressionsInOrderBy"); //$NON-NLS-1$
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return implDmd.getBoolean("supportsOrderByUnrelated"); //$NON-NLS-1$
    }

    public boolean supportsGroupBy() throws SQLException {
        return implDmd.getBoolean("supportsGroupBy"); //$NON-NLS-1$
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return implDmd.getBoolean("supportsGroupByUnrelated"); //$NON-NLS-1$
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return implDmd.getBoolean("supportsGroupByBeyondSelect"); //$NON-NLS-1$
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return implDmd.getBoolean("supportsLikeEscapeClause"); //$NON-NLS-1$
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return implDmd.getBoolean("supportsMultipleTransactions"); //$NON-NLS-1$
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return implDmd.getBoolean("supportsNonNullableColumns"); //$NON-NLS-1$
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return implDmd.getBoolean("supportsMinimumSQLGrammar"); //$NON-NLS-1$
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return implDmd.getBoolean("supportsCoreSQLGrammar"); //$NON-NLS-1$
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return implDmd.getBoolean("supportsExtendedSQLGrammar"); //$NON-NLS-1$
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return implDmd.getBoolean("supportsANSI92EntryLevelSQL"); //$NON-NLS-1$
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return implDmd.getBoolean("supportsANSI92IntermediateSQL"); //$NON-NLS-1$
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return implDmd.getBoolean("supportsANSI92FullSQL"); //$NON-NLS-1$
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return implDmd.getBoolean("supportsIntegrityEnhancementFacility"); //$NON-NLS-1$
    }

    public boolean supportsOuterJoins() throws SQLException {
        return implDmd.getBoolean("supportsOuterJoins"); //$NON-NLS-1$
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return implDmd.getBoolean("supportsFullOuterJoins"); //$NON-NLS-1$
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return implDmd.getBoolean("supportsLimitedOuterJoins"); //$NON-NLS-1$
    }

    public boolean isCatalogAtStart() throws SQLException {
        return implDmd.getBoolean("isCatalogAtStart"); //$NON-NLS-1$
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return implDmd.getBoolean("supportsSchemasInDataManipulation"); //$NON-NLS-1$
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return implDmd.getBoolean("supportsSchemasInProcedureCalls"); //$NON-NLS-1$
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return implDmd.getBoolean("supportsSchemasInTableDefinitions"); //$NON-NLS-1$
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return implDmd.getBoolean("supportsSchemasInIndexDefinitions"); //$NON-NLS-1$
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return implDmd.getBoolean("supportsSchemasInPrivilegeDefinitions"); //$NON-NLS-1$
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return implDmd.getBoolean("supportsCatalogsInDataManipulation"); //$NON-NLS-1$
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return implDmd.getBoolean("supportsCatalogsInProcedureCalls"); //$NON-NLS-1$
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return implDmd.getBoolean("supportsCatalogsInTableDefinitions"); //$NON-NLS-1$
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return implDmd.getBoolean("supportsCatalogsInIndexDefinitions"); //$NON-NLS-1$
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return implDmd.getBoolean("supportsCatalogsInPrivilegeDefinitions"); //$NON-NLS-1$
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return implDmd.getBoolean("supportsPositionedDelete"); //$NON-NLS-1$
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return implDmd.getBoolean("supportsPositionedUpdate"); //$NON-NLS-1$
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return implDmd.getBoolean("supportsSelectForUpdate"); //$NON-NLS-1$
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return implDmd.getBoolean("supportsStoredProcedures"); //$NON-NLS-1$
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return implDmd.getBoolean("supportsSubqueriesInComparisons"); //$NON-NLS-1$
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return implDmd.getBoolean("supportsSubqueriesInExists"); //$NON-NLS-1$
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return implDmd.getBoolean("supportsSubqueriesInIns"); //$NON-NLS-1$
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return implDmd.getBoolean("supportsSubqueriesInQuantifieds"); //$NON-NLS-1$
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return implDmd.getBoolean("supportsCorrelatedSubqueries"); //$NON-NLS-1$
    }

    public boolean supportsUnion() throws SQLException {
        return implDmd.getBoolean("supportsUnion"); //$NON-NLS-1$
    }

    public boolean supportsUnionAll() throws SQLException {
        return implDmd.getBoolean("supportsUnionAll"); //$NON-NLS-1$
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return implDmd.getBoolean("supportsOpenCursorsAcrossCommit"); //$NON-NLS-1$
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return implDmd.getBoolean("supportsOpenCursorsAcrossRollback"); //$NON-NLS-1$
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return implDmd.getBoolean("supportsOpenStatementsAcrossCommit"); //$NON-NLS-1$
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return implDmd.getBoolean("supportsOpenStatementsAcrossRollback"); //$NON-NLS-1$
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return implDmd.getBoolean("doesMaxRowSizeIncludeBlobs"); //$NON-NLS-1$
    }

    public boolean supportsTransactions() throws SQLException {
        // Also gates supportsTransactionIsolationLevel for every level except TRANSACTION_NONE.
        return implDmd.getBoolean("supportsTransactions"); //$NON-NLS-1$
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return implDmd.getBoolean("supportsDataDefinitionAndDataManipulationTransactions"); //$NON-NLS-1$
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return implDmd.getBoolean("supportsDataManipulationTransactionsOnly"); //$NON-NLS-1$
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return implDmd.getBoolean("dataDefinitionCausesTransactionCommit"); //$NON-NLS-1$
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return implDmd.getBoolean("dataDefinitionIgnoredInTransactions"); //$NON-NLS-1$
    }

    public boolean supportsSavepoints() throws SQLException {
        return implDmd.getBoolean("supportsSavepoints"); //$NON-NLS-1$
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return implDmd.getBoolean("locatorsUpdateCopy"); //$NON-NLS-1$
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return implDmd.getBoolean("supportsStoredFunctionsUsingCallSyntax"); //$NON-NLS-1$
    }

    public boolean supportsRefCursors() throws SQLException {
        return implDmd.getBoolean("supportsRefCursors"); //$NON-NLS-1$
    }

    public boolean supportsSharding() throws SQLException {
        return implDmd.getBoolean("supportsSharding"); //$NON-NLS-1$
    }

    public int getMaxBinaryLiteralLength() throws SQLException {
        // Int limits are forwarded by name; JDBC reads 0 in these limits as no limit or unknown,
        // and this class passes the value through without change.
        return implDmd.getInt("getMaxBinaryLiteralLength"); //$NON-NLS-1$
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return implDmd.getInt("getMaxCharLiteralLength"); //$NON-NLS-1$
    }

    public int getMaxColumnNameLength() throws SQLException {
        return implDmd.getInt("getMaxColumnNameLength"); //$NON-NLS-1$
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return implDmd.getInt("getMaxColumnsInGroupBy"); //$NON-NLS-1$
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return implDmd.getInt("getMaxColumnsInIndex"); //$NON-NLS-1$
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return implDmd.getInt("getMaxColumnsInOrderBy"); //$NON-NLS-1$
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return implDmd.getInt("getMaxColumnsInSelect"); //$NON-NLS-1$
    }

    public int getMaxColumnsInTable() throws SQLException {
        return implDmd.getInt("getMaxColumnsInTable"); //$NON-NLS-1$
    }

    public int getMaxConnections() throws SQLException {
        return implDmd.getInt("getMaxConnections"); //$NON-NLS-1$
    }

    public int getMaxCursorNameLength() throws SQLException {
        return implDmd.getInt("getMaxCursorNameLength"); //$NON-NLS-1$
    }

    public int getMaxIndexLength() throws SQLException {
        return implDmd.getInt("getMaxIndexLength"); //$NON-NLS-1$
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return implDmd.getInt("getMaxSchemaNameLength"); //$NON-NLS-1$
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return implDmd.getInt("getMaxProcedureNameLength"); //$NON-NLS-1$
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return implDmd.getInt("getMaxCatalogNameLength"); //$NON-NLS-1$
    }

    public int getMaxRowSize() throws SQLException {
        return implDmd.getInt("getMaxRowSize"); //$NON-NLS-1$
    }

    public int getMaxStatementLength() throws SQLException {
        return implDmd.getInt("getMaxStatementLength"); //$NON-NLS-1$
    }

    public int getMaxStatements() throws SQLException {
        return implDmd.getInt("getMaxStatements"); //$NON-NLS-1$
    }

    public int getMaxTableNameLength() throws SQLException {
        return implDmd.getInt("getMaxTableNameLength"); //$NON-NLS-1$
    }

    public int getMaxTablesInSelect() throws SQLException {
        return implDmd.getInt("getMaxTablesInSelect"); //$NON-NLS-1$
    }

    public int getMaxUserNameLength() throws SQLException {
        return implDmd.getInt("getMaxUserNameLength"); //$NON-NLS-1$
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        // supportsTransactionIsolationLevel does not consult this default; it uses only
        // supportsTransactions().
        return implDmd.getInt("getDefaultTransactionIsolation"); //$NON-NLS-1$
    }

    public int getDatabaseMajorVersion() throws SQLException {
        // The database versions declare SQLException and propagate failures, unlike
        // getDriverMajorVersion, which falls back to 0.
        return implDmd.getInt("getDatabaseMajorVersion"); //$NON-NLS-1$
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return implDmd.getInt("getDatabaseMinorVersion"); //$NON-NLS-1$
    }

    public int getSQLStateType() throws SQLException {
        return implDmd.getInt("getSQLStateType"); //$NON-NLS-1$
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        // Taken from the server, while supportsMultipleOpenResults above is fixed at false by this
        // layer.
        return implDmd.getBoolean("supportsMultipleResultSets"); //$NON-NLS-1$
    }

    public int getResultSetHoldability() throws SQLException {
        // Also used by supportsResultSetHoldability, which accepts only this value.
        return implDmd.getInt("getResultSetHoldability"); //$NON-NLS-1$
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        // Forwarded like the other boolean facts; this class does not close result sets itself.
        return implDmd.getBoolean("autoCommitFailureClosesAllResultSets"); //$NON-NLS-1$
    }
}
