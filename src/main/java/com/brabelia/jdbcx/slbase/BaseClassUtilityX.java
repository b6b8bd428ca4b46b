package com.brabelia.jdbcx.slbase;

import com.brabelia.jdbc.slbase.BaseConnection;

import java.sql.SQLException;

/**
 * Finds the driver classes that belong to a data source class by name.
 */
class BaseClassUtilityX {

	//
	// The connection class of a product's data source sits in the jdbc package of the same
	// product: com.brabelia.jdbcx.sequelink.SequeLinkDataSource gives
	// com.brabelia.jdbc.sequelink.SequeLinkConnection.
	//
	static BaseConnection getConnection( BaseDataSource dataSource )
	    throws SQLException {

		String name = dataSource.getClass().getName().replace( ".jdbcx.", ".jdbc." );

		// Everything from the last "DataSource" on is replaced, so SequeLinkXADataSource gives
		// SequeLinkXAConnection. A class name without "DataSource" makes substring throw.
		name = name.substring( 0, name.lastIndexOf( "DataSource" ) ) + "Connection";

		try {
			return (BaseConnection)Class.forName( name ).getDeclaredConstructor().newInstance();
		}
		catch ( ReflectiveOperationException e ) {
			// Any reflective failure, such as a missing class or constructor, is reported as error
			// 6103 with the class name looked for.
			throw dataSource.exceptions.getException( 6103, new String[] { name } );
		}
	}
}
