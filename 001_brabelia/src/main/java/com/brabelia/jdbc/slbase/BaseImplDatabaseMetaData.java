package com.brabelia.jdbc.slbase;

/**
 * The driver's side of DatabaseMetaData.
 */
public abstract class BaseImplDatabaseMetaData {
}
