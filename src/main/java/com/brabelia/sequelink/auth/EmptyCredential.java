package com.brabelia.sequelink.auth;

/**
 * Credentials are passed from the API layer to the
 * GSSapi layer and represent the credentials
 * for the user gathered from say the host system.
 * Their primary job is to contain anything that the API
 * might not have access to and need to get it from
 * say the host system. The GSSapi API never accesses
 * this credential directly and simply passes it to the
 * next layer.
 * <P>
 * This class is thread-safe.
 */
public class EmptyCredential implements MGSSCredential {
    /**
     * There is nothing to release, because this credential holds no state.
     */
    public void dispose()
        throws MGSSException {
    }
}
