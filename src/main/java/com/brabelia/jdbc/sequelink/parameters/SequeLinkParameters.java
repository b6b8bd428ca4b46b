/*
 * Ordered collection of a statement's parameters, with filtered views that are built on demand and
 * then cached: normal against long (stream) parameters, crossed with input and output direction.
 * add records whether any long or any normal parameter has been seen. Each getter builds its view
 * on its first call and returns the same list afterwards, so a parameter added after a view was
 * requested never appears in that view; all add calls must therefore come before any getter.
 * atPosition looks parameters up by 1-based position.
 */
package com.brabelia.jdbc.sequelink.parameters;

import com.brabelia.sequelink.util.UnSyncVector;

public class SequeLinkParameters {
    /**
     * Set when the first matching parameter is added and never reset.
     */
    private boolean containsLongParameters;
    private boolean containsNormalParameters;
    private UnSyncVector parameters = 
      new UnSyncVector();
    /**
     * Cached views stay null until the matching getter first runs.
     */
    private UnSyncVector inputParams;    
    private UnSyncVector longInputParams;
    private UnSyncVector normalInputParams;    
    private UnSyncVector normalOutputParams;    
    private UnSyncVector outputParams;    
    private UnSyncVector normalParams; 
	
    public void add( SequeLinkParameter sqlnkParameter ) {
        if( sqlnkParameter.isLong() ) {
            containsLongParameters = true;
        }
        else {
            containsNormalParameters = true;
        }
        parameters.addElement( sqlnkParameter );
    }

    public boolean containsLongParameters() {
        return containsLongParameters;
    }
    
    public boolean containsNormalParameters() {
        return containsNormalParameters;
    }

	/**
	 * Long means isLong returns true, as it does for SequeLinkStreamParameter.
	 */
	public UnSyncVector getNormalParams() {
	    if( normalParams != null ) {
	        return normalParams;
	    }
		int size = parameters.size();
		normalParams = new UnSyncVector();
		for( int i = 0 ; i < size ; i++ ) {
			SequeLinkParameter param = 
			  ( SequeLinkParameter ) parameters.elementAt( i );
			if( ! param.isLong() ) {
				normalParams.addElement( param );
			}
		}
		return normalParams;
	}

    /**
     * Keeps the parameters that are not long and are input, including those with io 6.
     */
    public UnSyncVector getNormalInputParams() {
        if( normalInputParams != null ) {
            return normalInputParams;
        }
        int size = parameters.size();
        normalInputParams = new UnSyncVector();
        for( int i = 0 ; i < size ; i++ ) {
            SequeLinkParameter param = 
              ( SequeLinkParameter ) parameters.elementAt( i );
            if(  !param.isLong() && param.isInput() ) {
                normalInputParams.addElement( param );
            }
        }
        return normalInputParams;
    }

    public UnSyncVector getNormalOutputParams() {
        if( normalOutputParams != null ) {
            return normalOutputParams;
        }
        int size = parameters.size();
        normalOutputParams = new UnSyncVector();
        for( int i = 0 ; i < size ; i++ ) {
            SequeLinkParameter param = 
              ( SequeLinkParameter ) parameters.elementAt( i );
            if( !param.isLong() && param.isOutput() ) {
                normalOutputParams.addElement( param );
            }
        }
        return normalOutputParams;
    }

	public UnSyncVector getInputParams() {
	    if( inputParams != null ) {
	        return inputParams;
	    }
		int size = parameters.size();
		inputParams = new UnSyncVector();
		for( int i = 0 ; i < size ; i++ ) {
			SequeLinkParameter param = 
			  ( SequeLinkParameter ) parameters.elementAt( i );
			if( param.isInput() ) {
				inputParams.addElement( param );
			}
		}
		return inputParams;
	}
    
    public UnSyncVector getOutputParams() {
        if( outputParams != null ) {
            return outputParams;
        }
        int size = parameters.size();
        outputParams = new UnSyncVector();
        for( int i = 0 ; i < size ; i++ ) {
            SequeLinkParameter param = 
              ( SequeLinkParameter ) parameters.elementAt( i );
            if( param.isOutput() ) {
                outputParams.addElement( param );
            }
        }
        return outputParams;
    }

	/**
	 * Keeps the parameters that are long and are input; long output parameters are not collected
	 * by any view.
	 */
	public UnSyncVector getLongInputParams() {
	    if( longInputParams != null ) {
	        return longInputParams;
	    }
		int size = parameters.size();
		longInputParams = new UnSyncVector();
		for( int i = 0 ; i < size ; i++ ) {
			SequeLinkParameter param = 
			  ( SequeLinkParameter ) parameters.elementAt( i );
			if( param.isLong() && param.isInput() ) {
				longInputParams.addElement( param );
			}
		}
		return longInputParams;
	}

	public SequeLinkParameter atPosition( int i ) {
		// A 1-based index into the order of add calls; position 1 returns the first parameter
		// added.
		return ( SequeLinkParameter ) parameters.elementAt( i-1 );
	}

}
