package com.brabelia.jdbcx.slbase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Turns the Reference of a data source back into a data source: the class named by the reference,
 * with the base properties and then the product's own loaded from its addresses.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {

	public Object getObjectInstance( Object refObj,
	                                 Name name,
	                                 Context nameCtx,
	                                 Hashtable<?,?> environment )
	    throws Exception {

		// Anything other than a reference to a data source is left to other factories.
		if ( !( refObj instanceof Reference ) )
			return null;

		Reference ref = (Reference)refObj;
		// The class is loaded and built with its no-argument constructor before the type check. A
		// class that is not found throws rather than giving null.
		Object object = Class.forName( ref.getClassName() ).getDeclaredConstructor().newInstance();

		if ( !( object instanceof BaseDataSource ) )
			return null;

		BaseDataSource ds = (BaseDataSource)object;

		// A missing address gives null, the same as an unset property.
		ds.setServerName( get( ref, "serverName" ) );
		ds.setDatabaseName( get( ref, "databaseName" ) );
		ds.setUser( get( ref, "user" ) );
		ds.setPassword( get( ref, "password" ) );
		ds.setDescription( get( ref, "description" ) );
		ds.setSpyAttributes( get( ref, "spyAttributes" ) );

		// Left at 0 when absent. A value that is not a number throws NumberFormatException.
		if ( get( ref, "portNumber" ) != null )
			ds.setPortNumber( Integer.parseInt( get( ref, "portNumber" ) ) );

		if ( get( ref, "loginTimeout" ) != null )
			ds.setLoginTimeout( Integer.parseInt( get( ref, "loginTimeout" ) ) );

		implLoadProperties( ref, ds );
		return ds;
	}

	protected abstract void implLoadProperties( Reference ref,
	                                            BaseDataSource ds );

	private static String get( Reference ref,
	                           String type ) {

		RefAddr addr = ref.get( type );

		// The content is cast to String, as getReference stores StringRefAddr values. Any other
		// content throws ClassCastException.
		return addr == null ? null : (String)addr.getContent();
	}
}
