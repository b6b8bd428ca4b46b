package com.brabelia.sequelink.variables;

import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The columns of a cursor that a fetch reads one row into.
 */
public interface CursorVariables {

	/**
	 * Reads the values of one fetched row from the stream into these columns.
	 */
	void readNormalVariablesFromStream(SspInputStream sis) throws IOException, SQLException, UtilException;
}
