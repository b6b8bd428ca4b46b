package com.brabelia.jdbc.sequelink;

import com.brabelia.jdbc.slbase.BaseImplDatabaseMetaData;

/**
 * The SequeLink side of DatabaseMetaData.
 */
class SequeLinkImplDatabaseMetaData extends BaseImplDatabaseMetaData {
}
