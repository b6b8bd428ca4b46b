/*
 * Supplies the network layer's error vocabulary: numeric error codes grouped in blocks built as a
 * base plus an offset, a few string resource keys, and factories that turn a code into a
 * NetworkException. Each factory resolves message text through the inherited getException. It
 * looks up a SQL state under "err.sqlstate." plus the code, falling back to "HY000" when the
 * lookup returns the inherited default message. Server and SSL variants differ only in a text
 * prefix, and one SSL variant chains a second exception holding caller-supplied reason text.
 */
package com.brabelia.sequelink.net;

import com.brabelia.sequelink.Message;

// Purpose:     This class provides the communication error messages for the
//              Network package, and its sub-packages.
//==============================================================================

  public class NetMessage extends Message

//==============================================================================
  {

  //============================================================================
  // Constant Declarations
  //============================================================================

    private static final String RESOURCE_NAME = "com.brabelia.sequelink.net.net";

    // Window dialog messages.

    public static final String DIALOG_TITLE            = "dialog.title";
    /**
     * These and the keys below are string resource keys, not numeric codes; no factory in this
     * class takes them, so they never pass through the SQL state lookup.
     */
    public static final String DIALOG_MESSAGE          = "dialog.message";

    public static final String COML_ENTER_PPH         = "comline.epph";
    public static final String COML_REENTER_PPH       = "comline.reepph";
    public static final String COML_ENTER_PPH_ID      = "comline.epphid";

    // SSL Exception Messages
    public static final String SSL_NO_CERT            = "ssl.nocert";
    public static final String SSL_CERT_REJECTED      = "ssl.certrejected";
    public static final String SSL_ERR_PARSE_CERT     = "ssl.err.parsecert";
    public static final String SSL_CERT_ACCEPTED      = "ssl.certaccepted";

    // Session Manager Component errors.

    public static final int SESMGR_ERRBASE            = 2200;

    // Abort messages - Local Network component.

    public static final int SESMGR_SESSION_LCONTIMEOUT      = SESMGR_ERRBASE + 0;
    /**
     * Codes in this block are SESMGR_ERRBASE plus an offset. This one is 2201, and the block runs
     * from 2200 to 2223, so its first constant equals the base itself.
     */
    public static final int SESMGR_SESSION_RCONTIMEOUT      = SESMGR_ERRBASE + 1;
    public static final int SESMGR_SESSION_LBUFMGR          = SESMGR_ERRBASE + 2;
    public static final int SESMGR_SESSION_RBUFMGR          = SESMGR_ERRBASE + 3;
    public static final int SESMGR_SESSION_LPROTOCOL        = SESMGR_ERRBASE + 4;
    public static final int SESMGR_SESSION_RPROTOCOL        = SESMGR_ERRBASE + 5;
    public static final int SESMGR_SESSION_NOCANCEL         = SESMGR_ERRBASE + 6;
    public static final int SESMGR_SESSION_SPDU             = SESMGR_ERRBASE + 7;
    public static final int SESMGR_SESSION_INTERNAL         = SESMGR_ERRBASE + 8;
    public static final int SESMGR_SESSION_NOREQUEST        = SESMGR_ERRBASE + 9;
    public static final int SESMGR_SESSION_LKILLCAN         = SESMGR_ERRBASE + 10;
    public static final int SESMGR_SESSION_RKILLCAN         = SESMGR_ERRBASE + 11;
    public static final int SESMGR_SESSION_LKEY             = SESMGR_ERRBASE + 12;
    public static final int SESMGR_SESSION_RKEY             = SESMGR_ERRBASE + 13;
    public static final int SESMGR_SESSION_LNOTC            = SESMGR_ERRBASE + 14;
    public static final int SESMGR_SESSION_RNOTC            = SESMGR_ERRBASE + 15;
    public static final int SESMGR_SESSION_LRPCCRASH        = SESMGR_ERRBASE + 16;
    public static final int SESMGR_SESSION_RRPCCRASH        = SESMGR_ERRBASE + 17;
    public static final int SESMGR_SESSION_LOBJECTKEY       = SESMGR_ERRBASE + 18;
    public static final int SESMGR_SESSION_ROBJECTKEY       = SESMGR_ERRBASE + 19;
    public static final int SESMGR_SESSION_LOPERATION       = SESMGR_ERRBASE + 20;
    public static final int SESMGR_SESSION_ROPERATION       = SESMGR_ERRBASE + 21;
    public static final int SESMGR_SESSION_LPC              = SESMGR_ERRBASE + 22;
    public static final int SESMGR_SESSION_RPC              = SESMGR_ERRBASE + 23;

    // Abort messages - Unknown

    public static final int SESMGR_SESSION_UNKNOWN          = SESMGR_ERRBASE + 50;

    // Abort messages - User Initiated.

    public static final int SESMGR_USER_KILL                = SESMGR_ERRBASE + 51;
    /**
     * The user block starts at 2251, one past the session block's unknown slot at 2250, and its
     * own unknown slot is 2299. No constant takes offsets 56 to 98, so a new user code fits
     * between them without moving the unknown value.
     */
    public static final int SESMGR_USER_SHUTDOWN            = SESMGR_ERRBASE + 52;
    public static final int SESMGR_USER_USEREXC             = SESMGR_ERRBASE + 53;
    public static final int SESMGR_USER_SYSTEMEXC           = SESMGR_ERRBASE + 54;
    public static final int SESMGR_USER_MSGERROR            = SESMGR_ERRBASE + 55;

    // Abort messages - Unknown

    public static final int SESMGR_USER_UNKNOWN             = SESMGR_ERRBASE + 99;

    // Abort Messages - Transport Component Based.

    public static final int SESMGR_TRANSPORT_TDIS           = SESMGR_ERRBASE + 100;
    /**
     * Transport codes run from 2300 (TDIS) to 2320 (TIMEOUT). TIMEDOUT at 2308 and TIMEOUT at 2320
     * are separate codes, so a caller gets a different message and state depending on which one it
     * passes.
     */
    public static final int SESMGR_TRANSPORT_ADDRNOTAVAIL   = SESMGR_ERRBASE + 101;
    public static final int SESMGR_TRANSPORT_HOSTUNREACH    = SESMGR_ERRBASE + 102;
    public static final int SESMGR_TRANSPORT_NETUNREACH     = SESMGR_ERRBASE + 103;
    public static final int SESMGR_TRANSPORT_NETDOWN        = SESMGR_ERRBASE + 104;
    public static final int SESMGR_TRANSPORT_NOBUFS         = SESMGR_ERRBASE + 105;
    public static final int SESMGR_TRANSPORT_CONNREFUSED    = SESMGR_ERRBASE + 106;
    public static final int SESMGR_TRANSPORT_ADDRINUSE      = SESMGR_ERRBASE + 107;
    public static final int SESMGR_TRANSPORT_TIMEDOUT       = SESMGR_ERRBASE + 108;
    public static final int SESMGR_TRANSPORT_TRMGRLOAD      = SESMGR_ERRBASE + 109;
    public static final int SESMGR_TRANSPORT_CONNRESET      = SESMGR_ERRBASE + 110;
    public static final int SESMGR_TRANSPORT_NETWORK        = SESMGR_ERRBASE + 111;
    public static final int SESMGR_TRANSPORT_IDLE           = SESMGR_ERRBASE + 112;
    public static final int SESMGR_TRANSPORT_BUFMGR         = SESMGR_ERRBASE + 113;
    public static final int SESMGR_TRANSPORT_INTERNAL       = SESMGR_ERRBASE + 114;
    public static final int SESMGR_TRANSPORT_CONVERSATION   = SESMGR_ERRBASE + 115;
    /**
     * ENCRYPT through CIPHERSUITE take 2316 to 2319, inside the session manager range and apart
     * from the CRYPTO_ERRBASE block at 7870 and the SSL_ERRBASE block at 7920.
     */
    public static final int SESMGR_TRANSPORT_ENCRYPT    	  = SESMGR_ERRBASE + 116;
    public static final int SESMGR_TRANSPORT_DECRYPT        = SESMGR_ERRBASE + 117;
    public static final int SESMGR_TRANSPORT_SSLHANDSHAKE   = SESMGR_ERRBASE + 118;
    public static final int SESMGR_TRANSPORT_CIPHERSUITE    = SESMGR_ERRBASE + 119;
    public static final int SESMGR_TRANSPORT_TIMEOUT        = SESMGR_ERRBASE + 120;

    // Abort Messages - Server Refused Connection.

    public static final int SESMGR_REFUSE_LOADLIMIT         = SESMGR_ERRBASE + 200;
    /**
     * Refused-connection codes take 2400 to 2406, and this block's unknown slot is 2449, just
     * below the service block at 2450.
     */
    public static final int SESMGR_REFUSE_MAXSESSIONS       = SESMGR_ERRBASE + 201;
    public static final int SESMGR_REFUSE_SHUTDOWN          = SESMGR_ERRBASE + 202;
    public static final int SESMGR_REFUSE_MEM               = SESMGR_ERRBASE + 203;
    public static final int SESMGR_REFUSE_USER              = SESMGR_ERRBASE + 204;
    public static final int SESMGR_REFUSE_BUFMGR            = SESMGR_ERRBASE + 205;
    public static final int SESMGR_REFUSE_SPAWN             = SESMGR_ERRBASE + 206;

    // Abort Messages - Server Refused Connection - Unknown

    public static final int SESMGR_REFUSE_UNKNOWN           = SESMGR_ERRBASE + 249;

    // Semantic Service Messages.

    public static final int SESMGR_SERVICE_LBLANKS          = SESMGR_ERRBASE + 250;
    /**
     * Service codes run from 2450 (LBLANKS) to 2470 (SERVICELKUP), which is the highest value in
     * the session manager range.
     */
    public static final int SESMGR_SERVICE_TBLANKS          = SESMGR_ERRBASE + 251;
    public static final int SESMGR_SERVICE_BLANKS           = SESMGR_ERRBASE + 252;
    public static final int SESMGR_SERVICE_RANGE            = SESMGR_ERRBASE + 253;
    public static final int SESMGR_SERVICE_FORMAT           = SESMGR_ERRBASE + 254;
    public static final int SESMGR_SERVICE_NOSEP            = SESMGR_ERRBASE + 255;
    public static final int SESMGR_SERVICE_NUMSEP           = SESMGR_ERRBASE + 256;
    public static final int SESMGR_SERVICE_FSEP             = SESMGR_ERRBASE + 257;
    public static final int SESMGR_SERVICE_LSEP             = SESMGR_ERRBASE + 258;
    public static final int SESMGR_SERVICE_MAXVAL           = SESMGR_ERRBASE + 259;
    public static final int SESMGR_SERVICE_NUM              = SESMGR_ERRBASE + 260;
    public static final int SESMGR_SERVICE_NEG              = SESMGR_ERRBASE + 261;
    public static final int SESMGR_SERVICE_ZERO             = SESMGR_ERRBASE + 262;
    public static final int SESMGR_SERVICE_MAXLEN           = SESMGR_ERRBASE + 263;
    public static final int SESMGR_SERVICE_ZEROLEN          = SESMGR_ERRBASE + 264;
    public static final int SESMGR_SERVICE_MINLEN           = SESMGR_ERRBASE + 265;
    public static final int SESMGR_SERVICE_MEM              = SESMGR_ERRBASE + 266;
    public static final int SESMGR_SERVICE_INTERNAL         = SESMGR_ERRBASE + 267;
    public static final int SESMGR_SERVICE_NOTSET           = SESMGR_ERRBASE + 268;

    /**
     * HOSTLKUP and SERVICELKUP continue the service numbering at 2469 and 2470, after NOTSET at
     * 2468.
     */
    public static final int SESMGR_SERVICE_HOSTLKUP         = SESMGR_ERRBASE + 269;
    public static final int SESMGR_SERVICE_SERVICELKUP      = SESMGR_ERRBASE + 270;

    // Network Component errors.

    public static final int NETWORK_ERRBASE           = 7520;

    // IIOP message errors.

    public static final int IIOP_ERRBASE                = 7520;
    /**
     * IIOP_ERRBASE equals NETWORK_ERRBASE, both 7520, and numbering starts at offset 1, so no IIOP
     * constant takes 7520 itself. REPLYSTATUS is 7521 and ENCODING is 7538.
     */
    public static final int IIOP_REPLYSTATUS            = IIOP_ERRBASE + 1;
    public static final int IIOP_FRAGMENT               = IIOP_ERRBASE + 2;
    public static final int IIOP_FRAGNOTALL             = IIOP_ERRBASE + 3;
    public static final int IIOP_MSGTYPE                = IIOP_ERRBASE + 4;
    public static final int IIOP_REQUESTID              = IIOP_ERRBASE + 5;
    public static final int IIOP_MSGLEN                 = IIOP_ERRBASE + 6;
    public static final int IIOP_DATALEN                = IIOP_ERRBASE + 7;
    public static final int IIOP_VERSION                = IIOP_ERRBASE + 8;
    public static final int IIOP_PROTOID                = IIOP_ERRBASE + 9;
    public static final int IIOP_SERVICECNTXT           = IIOP_ERRBASE + 10;
    public static final int IIOP_IOEXCEPTION            = IIOP_ERRBASE + 11;
    public static final int IIOP_BYTEORDER              = IIOP_ERRBASE + 12;
    public static final int IIOP_OBJECTKEY              = IIOP_ERRBASE + 13;
    public static final int IIOP_OPERATION              = IIOP_ERRBASE + 14;
    public static final int IIOP_SYSTEMEXCEPTION        = IIOP_ERRBASE + 15;
    public static final int IIOP_PRINCIPAL              = IIOP_ERRBASE + 16;
    public static final int IIOP_REPLY                  = IIOP_ERRBASE + 17;
    public static final int IIOP_ENCODING               = IIOP_ERRBASE + 18;

    // SS/DS PDU errors.

    public static final int SPDU_ERRBASE                = 7570;
    /**
     * SPDU codes are 7571 to 7578, again leaving the base value itself unassigned.
     */
    public static final int SPDU_TYPE                     = SPDU_ERRBASE + 1;
    public static final int SPDU_SELECTORLEN              = SPDU_ERRBASE + 2;
    public static final int SPDU_TOKEN                    = SPDU_ERRBASE + 3;
    public static final int SPDU_TAG                      = SPDU_ERRBASE + 4;
    public static final int SPDU_TAGLEN                   = SPDU_ERRBASE + 5;
    public static final int SPDU_USERDATALEN              = SPDU_ERRBASE + 6;
    public static final int SPDU_VERSION                  = SPDU_ERRBASE + 7;
    public static final int SPDU_IOEXCEPTION              = SPDU_ERRBASE + 8;

    // Socket transport errors.

    public static final int SOCKET_ERRBASE           = 7620;
    /**
     * Socket codes are 7621 to 7635. Every block from 7520 up ends below the next block's base, so
     * no two non-base constants in this class share a value.
     */
    public static final int SOCKET_INTERNAL_ERR      = SOCKET_ERRBASE + 1;
    public static final int SOCKET_UNKNOWN_HOST_ERR  = SOCKET_ERRBASE + 2;
    public static final int SOCKET_UNKNOWN_ADDRESS_ERR = SOCKET_ERRBASE + 3;
    public static final int SOCKET_STREAM_ERR        = SOCKET_ERRBASE + 4;
    public static final int SOCKET_CREATE_ERR        = SOCKET_ERRBASE + 5;
    public static final int SOCKET_CLOSE_ERR         = SOCKET_ERRBASE + 6;
    public static final int SOCKET_CONNREFUSED       = SOCKET_ERRBASE + 7;
    public static final int SOCKET_HOSTUNREACH       = SOCKET_ERRBASE + 8;
    public static final int SOCKET_ACCEPT_ERR        = SOCKET_ERRBASE + 9;
    public static final int SOCKET_ACCEPT_THROWABLE  = SOCKET_ERRBASE + 10;
    public static final int SOCKET_SETTCPNODELAY     = SOCKET_ERRBASE + 11;
    public static final int SOCKET_SETSOTIMEOUT      = SOCKET_ERRBASE + 12;
    /**
     * UNSUP_PROTOCOL, NOT_INSTALLED_PROTOCOL and WRONG_SOCKET_PROPERTY lack the SOCKET_ prefix but
     * belong to this block, as 7633, 7634 and 7635.
     */
    public static final int UNSUP_PROTOCOL  	 	 = SOCKET_ERRBASE + 13;
    public static final int NOT_INSTALLED_PROTOCOL   = SOCKET_ERRBASE + 14;
    public static final int WRONG_SOCKET_PROPERTY    = SOCKET_ERRBASE + 15;


    // Transport errors.

    public static final int TREP_ERRBASE              = 7720;
    /**
     * Transport codes take 7721 to 7728, leaving 7636 to 7720 between this block and the socket
     * block without constants.
     */
    public static final int TREP_STATE                  = TREP_ERRBASE + 1;
    public static final int TREP_PORT                   = TREP_ERRBASE + 2;
    public static final int TREP_OFFSET                 = TREP_ERRBASE + 3;
    public static final int TREP_LENGTH                 = TREP_ERRBASE + 4;
    public static final int TREP_BUFFER                 = TREP_ERRBASE + 5;
    public static final int TREP_RECV                   = TREP_ERRBASE + 6;
    public static final int TREP_SEND                   = TREP_ERRBASE + 7;
    public static final int TREP_AVAILABLE              = TREP_ERRBASE + 8;

    // Session errors.

    public static final int SESSION_ERRBASE           = 7770;
    /**
     * Session codes take 7771 to 7783, with the base 7770 unassigned.
     */
    public static final int SESSION_NETWORK             = SESSION_ERRBASE + 1;
    public static final int SESSION_IIOP                = SESSION_ERRBASE + 2;
    public static final int SESSION_SPDU                = SESSION_ERRBASE + 3;
    public static final int SESSION_BUFFER              = SESSION_ERRBASE + 4;
    public static final int SESSION_IO                  = SESSION_ERRBASE + 5;
    public static final int SESSION_REFUSE              = SESSION_ERRBASE + 6;
    public static final int SESSION_UABORT              = SESSION_ERRBASE + 7;
    public static final int SESSION_PABORT              = SESSION_ERRBASE + 8;
    public static final int SESSION_EXCRPT              = SESSION_ERRBASE + 9;
    public static final int SESSION_PROTO               = SESSION_ERRBASE + 10;
    public static final int SESSION_UEXCPT              = SESSION_ERRBASE + 11;
    public static final int SESSION_SEXCPT              = SESSION_ERRBASE + 12;
    public static final int SESSION_MSGERR              = SESSION_ERRBASE + 13;

    // Cryptographic environment errors.

    public static final int CRYPTO_ERRBASE            = 7870;
    /**
     * Crypto codes take 7871 to 7880.
     */
    public static final int CRYPTO_UNKNOWN_ALG          = CRYPTO_ERRBASE + 1;
    public static final int CRYPTO_ENC_ERR              = CRYPTO_ERRBASE + 2;
    public static final int CRYPTO_DEC_ERR              = CRYPTO_ERRBASE + 3;
    public static final int CRYPTO_DES_KEY              = CRYPTO_ERRBASE + 4;
    public static final int CRYPTO_3DES_KEY             = CRYPTO_ERRBASE + 5;
    public static final int CRYPTO_PROVIDER             = CRYPTO_ERRBASE + 6;
    public static final int CRYPTO_ALG                  = CRYPTO_ERRBASE + 7;
    public static final int CRYPTO_PADDING              = CRYPTO_ERRBASE + 8;
    public static final int CRYPTO_IV                   = CRYPTO_ERRBASE + 9;
    public static final int CRYPTO_BYTESWAP_KEY         = CRYPTO_ERRBASE + 10;

    // SSL environment errors.
    public static final int SSL_ERRBASE                 = 7920;
    /**
     * SSL offsets are not contiguous: 2, 3, 4, 8, 13, 15, 16, 21 and 33 have no constant, so
     * values run from 7921 to 7957 with holes.
     */
    public static final int SSL_INTERNAL_ERR            = SSL_ERRBASE + 1;
    public static final int SSL_CREATE_ERR              = SSL_ERRBASE + 5;
    public static final int SSL_CLOSE_ERR               = SSL_ERRBASE + 6;
    public static final int SSL_ACCEPT_ERR              = SSL_ERRBASE + 7;
    public static final int SSL_UNSUPPORTED_SUITE       = SSL_ERRBASE + 9;
    public static final int SSL_UNKNOWN_SUITE           = SSL_ERRBASE + 10;
    public static final int SSL_NO_SUITE                = SSL_ERRBASE + 11;
    public static final int SSL_CERTIFICATE_ERR         = SSL_ERRBASE + 12;
    public static final int SSL_NOCERTCHECK_ERR         = SSL_ERRBASE + 14;
    public static final int SSL_IO_PRIVATEKEY_ERR       = SSL_ERRBASE + 17;
    public static final int SSL_SL_PRIVATEKEY_ERR       = SSL_ERRBASE + 18;
    public static final int SSL_READ_PRIVATEKEY_ERR     = SSL_ERRBASE + 19;
    public static final int SSL_DSS_RSA_CLASH_ERR       = SSL_ERRBASE + 20;
    public static final int SSL_NO_DSS_CERT             = SSL_ERRBASE + 22;
    public static final int SSL_NO_DSS_PRIVATE_KEY      = SSL_ERRBASE + 23;
    public static final int SSL_NO_RSA_CERT             = SSL_ERRBASE + 24;
    public static final int SSL_NO_RSA_PRIVATE_KEY      = SSL_ERRBASE + 25;
    public static final int SSL_RSA_CERT_NOT            = SSL_ERRBASE + 26;
    public static final int SSL_RSA_PRIVATE_KEY_NOT     = SSL_ERRBASE + 27;
    public static final int SSL_DSS_CERT_NOT            = SSL_ERRBASE + 28;
    public static final int SSL_DSS_PRIVATE_KEY_NOT     = SSL_ERRBASE + 29;
    public static final int SSL_USE_PASSPHR_DIALOG_NOT  = SSL_ERRBASE + 30;
    public static final int SSL_PASSPHRASE_NOT          = SSL_ERRBASE + 31;
    public static final int SSL_PASSPHRASE_DIALOG_CLASH = SSL_ERRBASE + 32;
    public static final int SSL_INT_PASSPHRASE          = SSL_ERRBASE + 34;
    public static final int SSL_HANDSHAKE_FAILURE       = SSL_ERRBASE + 35;
    public static final int SSL_PASSPHRASE_ABORT        = SSL_ERRBASE + 36;
    public static final int SSL_ERR_CERT_CHAIN          = SSL_ERRBASE + 37;


    // Default SQL state, resource key prefix and message prefixes.

    private static final String DEFAULT_STATE = "HY000";
    /**
     * getSqlState appends the decimal code to this prefix, so code 7521 is looked up under the key
     * "err.sqlstate.7521".
     */
    private static final String STATE_PREFIX = "err.sqlstate.";
    /**
     * SERVER_PREFIX and SSL_PREFIX are joined to the resolved text with no space between them.
     */
    private static final String SERVER_PREFIX = "[SequeLink Server]";
    private static final String SSL_PREFIX = "[SSL]";

    //==========================================================================
    // Global Variables
    //==========================================================================

      // Shared message instance.

    public static final NetMessage  Message  = new NetMessage();

  //==========================================================================
  // Public Constructors
  //==========================================================================

      // Default constructor.

    public NetMessage()
    {
      // The superclass receives RESOURCE_NAME. The shared Message instance above is built through
      // this constructor when the class initialises.
      super(RESOURCE_NAME);
    }

  //============================================================================
  // Public Methods
  //============================================================================

    // Returns a constructed NetworkException object which has the
    // supplied error ID as its error code.

  public NetworkException getNetworkException(int code)
    {
    // Message text and SQL state are resolved independently from the same code, and the code
    // itself is stored unchanged as the exception's error code.
    String exception = getException(code);
    String sqlState = getSqlState(code);
    return new NetworkException(exception,sqlState,code);
    }

    // Returns a constructed NetworkException object which has the supplied
    // error ID as its error code. In this case, parameter substitution takes
    // place on the exception message only.

  public NetworkException getNetworkException(int code,String value)
    {
    // Wraps the single value in a one-element array and delegates to the array overload, so both
    // paths substitute the same way.
    return getNetworkException(code,new Object[] {value});
    }

  public NetworkException getNetworkException(int code,Object[] args)
    {
    // The args affect only the message text. getSqlState sees the bare code, so every call with a
    // given code gets the same state whatever the args.
    String exception = getException(code,args);
    String sqlState = getSqlState(code);
    return new NetworkException(exception,sqlState,code);
    }

    // Returns a constructed NetworkException object which has the
    // supplied error ID as its error code. In this case, the message is
    // prefixed with "[SequeLink Server]" (server-specific error).


   public NetworkException getServerNetworkException(int code)
      {
        // For example, a resolved text "abc" becomes "[SequeLink Server]abc", while the SQL state
        // and code match what getNetworkException(code) gives.
        String text = new StringBuffer().append(SERVER_PREFIX).append(getException(code)).toString();
        String sqlState = getSqlState(code);
        return new NetworkException(text, sqlState, code);
      }


    // Returns the SQL State for the given numeric eror code.

  final private String getSqlState (int code)
    {
    // The result is not checked for a missing key. It is compared against the inherited
    // defaultMessage instead.
    String sql = getMessage(STATE_PREFIX + code);
    // regionMatches is true only when sql begins with the whole of defaultMessage. Any result
    // starting with that text, even with more text after it, is mapped to "HY000", and a result
    // shorter than defaultMessage never matches.
    if (defaultMessage.regionMatches(0, sql, 0, defaultMessage.length()))
      {
      return DEFAULT_STATE;
      }
    // Otherwise the looked-up string is returned as it is, with no check of its length or form.
    return sql;
    }



    // Returns an SSL NetworkException for the given code, chained with a
    // further exception carrying the supplied reason text.

  public NetworkException getSSLNetworkException(String reason,int code)
    {
      // Builds the primary exception first, with the SSL prefix, the code and the looked-up state.
      NetworkException ex = getSSLNetworkException(code);
      // The chained exception uses the one-argument constructor, so it carries state "HY000" and
      // code 0. Its text is SSL_PREFIX directly followed by reason: reason "bad" gives "[SSL]bad".
      NetworkException next = new NetworkException(SSL_PREFIX + reason);

      // setNextException appends at the end of ex's chain. Because ex is new, next becomes its
      // direct successor, and toSqlException later turns it into a second SQLException without the
      // driver prefix.
      ex.setNextException(next);

      return ex;
    }

  public NetworkException getSSLNetworkException(int code)
    {
    // Works like getServerNetworkException, but with "[SSL]" as the prefix.
    String text = new StringBuffer().append(SSL_PREFIX).append(getException(code)).toString();
    String sqlState = getSqlState(code);
    return new NetworkException(text,sqlState,code);
    }

    // returns an SSL NetworkException with the SSL prefix

  public NetworkException getSSLNetworkException(int code, Object obj[])
    {
    // Substitution happens inside getException before the prefix is added, so the prefix is never
    // subject to substitution.
    String text = new StringBuffer().append(SSL_PREFIX).append(getException(code, obj)).toString();
    String sqlState = getSqlState(code);
    return new NetworkException(text, sqlState, code);
    }

  public NetworkException getSSLNetworkException(int code, String value)
    {
        // Delegates through a one-element array, matching the String overload of
        // getNetworkException.
        return getSSLNetworkException(code, new Object[] {value});
    }
  }
