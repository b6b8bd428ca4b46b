package com.brabelia.sequelink.auth;

/**
 * This interface defines a credential which a MGSSProvider creates.
 * These value may be used in the method during authentication and identification.
 * <P>
 * The credential usage is an integer. A usage of 0 is for both, 1 for
 * initiate, 2 for accept.
 * <p>
 */
 public interface MGSSCredential {

      /*
    * Can be used to initiate and accept.
    */
    public static final int MGSS_CREDUSAGE_BOTH = 0;

      /*
    * Can be used to initiate.
    */
    public static final int MGSS_CREDUSAGE_INITIATE = 1;

      /*
    * Can be used to accept.
    */
    public static final int MGSS_CREDUSAGE_ACCEPT = 2;

    
   /**
    * This method disposes of credential...
    * @exception MGSSException
    */
    public void dispose()
            throws MGSSException;


}
