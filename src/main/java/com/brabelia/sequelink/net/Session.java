/*
 * Implements a client session layer that carries session protocol data units (SPDUs) inside IIOP
 * request and reply messages over a transport endpoint. attach opens the first channel and sends a
 * connect SPDU. It then decodes the accept or refuse reply and, when dead connection detection is
 * on, sends a typed-data probe. request and reply exchange caller data, and detach sends a finish
 * SPDU and closes the channel. Every send and receive first goes through protocol, which looks up
 * the current state, data-token ownership and primitive in a static transition table and aborts on
 * a miss. Failures record an abort source and reason, which are mapped to a diagnostic code placed
 * at the head of each thrown exception chain.
 */
package com.brabelia.sequelink.net;

import com.brabelia.sequelink.util.BufferManager;
import com.brabelia.sequelink.util.InputStreamOnByteArray;
import com.brabelia.sequelink.util.OutputStreamOnByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

/**
* Session transport layer class
*/
public class Session {

    /**
     * Abort source codes kept in abortSource. Each gDiagAbort row pairs one of these with a reason
     * to give a diagnostic code.
     */
    public  static final int kSESSION_ABSRC_REMOTE      = 1;
    public  static final int kSESSION_ABSRC_LOCAL       = 2;
    public  static final int kSESSION_ABSRC_TRANSPORT   = 3;
    public  static final int kSESSION_ABSRC_USER        = 4;
    public  static final int kSESSION_ABSRC_SERVICE     = 5;
    public  static final int kSESSION_ABSRC_REFUSE      = 6;

    /**
     * Abort reason codes kept in abortReason. refuse, the remote providerAbort and excRpt instead
     * copy a value decoded from the peer into abortReason, so it can hold numbers outside this
     * list.
     */
    public  static final int kSESSION_ABR_NOREASON      = 1;
    public  static final int kSESSION_ABR_PROTOCOL      = 2;
    public  static final int kSESSION_ABR_BUFMGR        = 3;
    public  static final int kSESSION_ABR_KILL          = 4;
    public  static final int kSESSION_ABR_SHUTDOWN      = 5;
    public  static final int kSESSION_ABR_SPAWN         = 6;
    public  static final int kSESSION_ABR_TDIS          = 7;
    public  static final int kSESSION_ABR_ADDRNOTAVAIL  = 8;
    public  static final int kSESSION_ABR_HOSTUNREACH   = 9;
    public  static final int kSESSION_ABR_NETUNREACH    = 10;
    public  static final int kSESSION_ABR_NETDOWN       = 11;
    public  static final int kSESSION_ABR_NOBUFS        = 12;
    public  static final int kSESSION_ABR_CONNREFUSED   = 13;
    public  static final int kSESSION_ABR_ADDRINUSE     = 14;
    public  static final int kSESSION_ABR_TIMEDOUT      = 15;
    public  static final int kSESSION_ABR_TREPLIMIT     = 16;
    public  static final int kSESSION_ABR_TIMEOUT       = 17;
    public  static final int kSESSION_ABR_MEM           = 18;
    public  static final int kSESSION_ABR_TRMGRLOAD     = 19;
    public  static final int kSESSION_ABR_CONNRESET     = 20;
    public  static final int kSESSION_ABR_NETWORK       = 21;
    public  static final int kSESSION_ABR_INTERNAL      = 22;
    public  static final int kSESSION_ABR_LBLANKS       = 23;
    public  static final int kSESSION_ABR_TBLANKS       = 24;
    public  static final int kSESSION_ABR_BLANKS        = 25;
    public  static final int kSESSION_ABR_RANGE         = 26;
    public  static final int kSESSION_ABR_FORMAT        = 27;
    public  static final int kSESSION_ABR_NOSEP         = 28;
    public  static final int kSESSION_ABR_NUMSEP        = 29;
    public  static final int kSESSION_ABR_FSEP          = 30;
    public  static final int kSESSION_ABR_LSEP          = 31;
    public  static final int kSESSION_ABR_MAXVAL        = 32;
    public  static final int kSESSION_ABR_NUM           = 33;
    public  static final int kSESSION_ABR_NEG           = 34;
    public  static final int kSESSION_ABR_ZERO          = 35;
    public  static final int kSESSION_ABR_MAXLEN        = 36;
    public  static final int kSESSION_ABR_ZEROLEN       = 37;
    public  static final int kSESSION_ABR_MINLEN        = 38;
    public  static final int kSESSION_ABR_TRPOLL        = 39;
    public  static final int kSESSION_ABR_LOADLIMIT     = 40;
    public  static final int kSESSION_ABR_MAXSESSIONS   = 41;
    public  static final int kSESSION_ABR_USER          = 42;
    public  static final int kSESSION_ABR_SPDU          = 43;
    public  static final int kSESSION_ABR_KEY           = 44;
    public  static final int kSESSION_ABR_IDLE          = 45;
    public  static final int kSESSION_ABR_HOSTLKUP      = 46;
    public  static final int kSESSION_ABR_SERVICELKUP   = 47;
    public  static final int kSESSION_ABR_CRASH         = 48;
    public  static final int kSESSION_ABR_CONV          = 49;
    public  static final int kSESSION_ABR_USEREXCPT     = 50;
    public  static final int kSESSION_ABR_SYSTEMEXCPT   = 51;
    public  static final int kSESSION_ABR_MSGERROR      = 52;
    public  static final int kSESSION_ABR_NOTC          = 53;
    public  static final int kSESSION_ABR_ENCRYPT       = 54;
    public  static final int kSESSION_ABR_DECRYPT       = 55;
    public  static final int kSESSION_ABR_OBJECTKEY     = 56;
    public  static final int kSESSION_ABR_OPERATION     = 57;
    public  static final int kSESSION_ABR_RPC           = 58;
    public  static final int kSESSION_ABR_PORT          = 59;
    public  static final int kSESSION_ABR_SOCKET        = 60;
    public  static final int kSESSION_ABR_STREAM        = 61;
    public  static final int kSESSION_ABR_UNKNOWN       = 62;
    public  static final int kSESSION_ABR_SSLHANDSHAKE  = 63;
    public  static final int kSESSION_ABR_CIPHERSUITE   = 64;

    /**
     * Protocol states that key the transition table. kStaAborted is set directly by checkprotocol
     * on kSPABind and has no table row, so every later protocol call in that state aborts.
     */
    private static final int kSta01             = 1;
    private static final int kSta01B            = 2;
    private static final int kSta02A            = 3;
    private static final int kSta713            = 4;
    private static final int kSta03             = 5;
    private static final int kSta16             = 6;
    private static final int kStaClosed         = 7;
    private static final int kStaAborted        = 8;
    private static final int kSta19             = 9;

    /**
     * Session primitives passed to protocol and matched against the indication column of the
     * transition table.
     */
    private static final int kTCONcnf           = 1;
    private static final int kTDISind           = 2;
    private static final int kSUABind           = 3;
    private static final int kSPABind           = 4;
    private static final int kSABNRind          = 5;
    private static final int kSCONind           = 6;
    private static final int kSCONpos_cnf       = 7;
    private static final int kSCONneg_cnf       = 8;
    private static final int kSNDind            = 9;
    private static final int kSTDind            = 10;
    private static final int kSEDind            = 11;
    private static final int kSPTind            = 13;
    private static final int kSRELind           = 14;
    private static final int kSRELpos_cnf       = 15;
    private static final int kSNDGTind          = 17;
    private static final int kSUERind           = 18;
    private static final int kSPERind           = 19;
    private static final int kTIMind            = 20;

    /**
     * Size of the internal buffer. That buffer is used for sends built without a caller stream,
     * for draining stale replies, and for the release and cancel replies.
     */
    private static final int kINTERNAL_BUFSIZE  = 1024;
    /**
     * First byte of a cancel payload. kCANCEL_TAG means the following int is a request id;
     * kCANCEL_ERR means it is an abort reason reported by the remote side.
     */
    private static final int kCANCEL_TAG       = 1;
    private static final int kCANCEL_ERR       = 2;

    private int                 lenHdr;
    private int                 lenFtr;
    /**
     * Functional-units mask. It starts at SPDU.kFUREQ_DEFAULT, has its value-4 bit toggled by
     * setCancelOption and is ANDed with the peer's mask on accept. protoTable.protocol needs it to
     * share a bit with a row's mask before that row can match.
     */
    private int                 fuReq;
    /**
     * Option bits: value 2 enables cancel and value 8 enables dead connection detection. The whole
     * mask is narrowed by the peer's options in negotiateAttributes.
     */
    private int                 protocolOptions;
    /**
     * Both TDU limits start at Integer.MAX_VALUE and can only be lowered, by the peer's values
     * during negotiation.
     */
    private int                 maxSendTduSize;
    private int                 maxRecvTduSize;
    /**
     * Incremented before each connect, dead probe, request and disconnect, so each outgoing IIOP
     * request carries a new id. cancel sends the current value so the peer can name the pending
     * request.
     */
    private int                 reqIdCnt;
    /**
     * Six bytes: a 4-byte local address followed by a 2-byte port, written by setCallingSelector
     * during connect.
     */
    private byte[]              callingSelector;
    /**
     * Sent empty in the connect SPDU and replaced by the value the peer returns in its accept
     * SPDU.
     */
    private byte[]              calledSelector;
    /**
     * All session traffic uses firstChannel. secondChannel is opened anew for each cancel and
     * closed once the cancel reply has been read.
     */
    private TrEndPoint          firstChannel;
    private TrEndPoint          secondChannel;
    private NetAttributes       netAttributes;
    /**
     * Empty until an accept SPDU supplies it. Every later SPDU is built with it.
     */
    private byte[]              sessionKey;
    private int                 abortReason;
    private int                 abortSource;
    private int                 excReportCode;
    /**
     * Internal buffer, reused across calls, for sends without a caller stream and for receives
     * whose payload the caller does not need.
     */
    private byte[]              buffer;
    /**
     * Stream over the payload of the most recent message decoded on the first channel. attach and
     * reply return it, so it is replaced by every first-channel receive, including drained ones.
     */
    private NetInputStream      nis;
    private boolean             deadEnabled;
    /**
     * Request id of the latest dead-connection probe. recv discards replies carrying this id
     * unless that id is the one being waited for.
     */
    private int                 deadReqId;
    private boolean             cancelEnabled;
    /**
     * Current protocol state, advanced only through checkprotocol.
     */
    private int                 state;
    /**
     * Whether this side holds the data token. The table lets only the holder send a request, and
     * the holder gives up the token until the reply arrives.
     */
    private boolean             haveDataToken;
    private byte[]              iiopObjectKey;
    private byte[]              iiopOperationTarget;
    private NetCrypto           crypto;
    /**
     * True from a successful request send until reply returns. cancel refuses to run while it is
     * false.
     */
    private boolean             requestPending;
    /**
     * User data of the last expedited-data SPDU received, which decodeCancel reads after a cancel
     * reply.
     */
    private byte[]              expData;


    // diagnostic code, abort source, abort reason
    private static final int gDiagAbort[][] = {
        { 2251, kSESSION_ABSRC_USER, kSESSION_ABR_KILL          },
        { 2252, kSESSION_ABSRC_USER, kSESSION_ABR_SHUTDOWN      },
        { 2253, kSESSION_ABSRC_USER, kSESSION_ABR_USEREXCPT     },
        { 2254, kSESSION_ABSRC_USER, kSESSION_ABR_SYSTEMEXCPT   },
        { 2255, kSESSION_ABSRC_USER, kSESSION_ABR_MSGERROR      },
        { 2299, kSESSION_ABSRC_USER, kSESSION_ABR_UNKNOWN       },
        { 2202, kSESSION_ABSRC_LOCAL, kSESSION_ABR_BUFMGR       },
        { 2203, kSESSION_ABSRC_REMOTE, kSESSION_ABR_BUFMGR      },
        { 2204, kSESSION_ABSRC_LOCAL, kSESSION_ABR_PROTOCOL     },
        { 2205, kSESSION_ABSRC_REMOTE, kSESSION_ABR_PROTOCOL    },
        { 2200, kSESSION_ABSRC_LOCAL, kSESSION_ABR_TIMEOUT      },
        { 2201, kSESSION_ABSRC_REMOTE, kSESSION_ABR_TIMEOUT     },
        { 2208, kSESSION_ABSRC_LOCAL, kSESSION_ABR_INTERNAL     },
        { 2207, kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU         },
        { 2212, kSESSION_ABSRC_LOCAL, kSESSION_ABR_KEY          },
        { 2213, kSESSION_ABSRC_REMOTE, kSESSION_ABR_KEY         },
        { 2210, kSESSION_ABSRC_LOCAL, kSESSION_ABR_KILL         },
        { 2211, kSESSION_ABSRC_REMOTE, kSESSION_ABR_KILL        },
        { 2214, kSESSION_ABSRC_LOCAL, kSESSION_ABR_NOTC         },
        { 2215, kSESSION_ABSRC_REMOTE, kSESSION_ABR_NOTC        },
        { 2216, kSESSION_ABSRC_LOCAL, kSESSION_ABR_CRASH        },
        { 2217, kSESSION_ABSRC_REMOTE, kSESSION_ABR_CRASH       },
        { 2218, kSESSION_ABSRC_LOCAL, kSESSION_ABR_OBJECTKEY    },
        { 2219, kSESSION_ABSRC_REMOTE, kSESSION_ABR_OBJECTKEY   },
        { 2220, kSESSION_ABSRC_LOCAL, kSESSION_ABR_OPERATION    },
        { 2221, kSESSION_ABSRC_REMOTE, kSESSION_ABR_OPERATION   },
        { 2222, kSESSION_ABSRC_LOCAL, kSESSION_ABR_RPC          },
        { 2223, kSESSION_ABSRC_REMOTE, kSESSION_ABR_RPC         },
        { 2250, kSESSION_ABSRC_REMOTE, kSESSION_ABR_UNKNOWN     },
        { 2450, kSESSION_ABSRC_SERVICE, kSESSION_ABR_LBLANKS    },
        { 2451, kSESSION_ABSRC_SERVICE, kSESSION_ABR_TBLANKS    },
        { 2452, kSESSION_ABSRC_SERVICE, kSESSION_ABR_BLANKS     },
        { 2453, kSESSION_ABSRC_SERVICE, kSESSION_ABR_RANGE      },
        { 2454, kSESSION_ABSRC_SERVICE, kSESSION_ABR_FORMAT     },
        { 2455, kSESSION_ABSRC_SERVICE, kSESSION_ABR_NOSEP      },
        { 2456, kSESSION_ABSRC_SERVICE, kSESSION_ABR_NUMSEP     },
        { 2457, kSESSION_ABSRC_SERVICE, kSESSION_ABR_FSEP       },
        { 2458, kSESSION_ABSRC_SERVICE, kSESSION_ABR_LSEP       },
        { 2459, kSESSION_ABSRC_SERVICE, kSESSION_ABR_MAXVAL     },
        { 2460, kSESSION_ABSRC_SERVICE, kSESSION_ABR_NUM        },
        { 2461, kSESSION_ABSRC_SERVICE, kSESSION_ABR_NEG        },
        { 2462, kSESSION_ABSRC_SERVICE, kSESSION_ABR_ZERO       },
        { 2463, kSESSION_ABSRC_SERVICE, kSESSION_ABR_MAXLEN     },
        { 2464, kSESSION_ABSRC_SERVICE, kSESSION_ABR_ZEROLEN    },
        { 2465, kSESSION_ABSRC_SERVICE, kSESSION_ABR_MINLEN     },
        { 2466, kSESSION_ABSRC_SERVICE, kSESSION_ABR_MEM        },
        { 2469, kSESSION_ABSRC_SERVICE, kSESSION_ABR_HOSTLKUP   },
        { 2470, kSESSION_ABSRC_SERVICE, kSESSION_ABR_SERVICELKUP },
        { 2300, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_TDIS     },
        { 2302, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_HOSTUNREACH },
        { 2301, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_ADDRNOTAVAIL },
        { 2303, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_NETUNREACH },
        { 2304, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_NETDOWN  },
        { 2305, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_NOBUFS   },
        { 2306, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_CONNREFUSED },
        { 2307, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_ADDRINUSE },
        { 2308, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_TIMEDOUT },
        { 2310, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_CONNRESET },
        { 2311, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_NETWORK  },
        { 2312, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_IDLE     },
        { 2313, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_BUFMGR   },
        { 2315, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_CONV     },
        { 2316, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_ENCRYPT  },
        { 2317, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_DECRYPT  },
        { 2311, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_SOCKET   },
        { 2311, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_STREAM   },
        { 2318, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_SSLHANDSHAKE },
        { 2319, kSESSION_ABSRC_TRANSPORT, kSESSION_ABR_CIPHERSUITE },
        { 2400, kSESSION_ABSRC_REFUSE, kSESSION_ABR_LOADLIMIT   },
        { 2401, kSESSION_ABSRC_REFUSE, kSESSION_ABR_MAXSESSIONS },
        { 2402, kSESSION_ABSRC_REFUSE, kSESSION_ABR_SHUTDOWN    },
        { 2403, kSESSION_ABSRC_REFUSE, kSESSION_ABR_MEM         },
        { 2404, kSESSION_ABSRC_REFUSE, kSESSION_ABR_USER        },
        { 2405, kSESSION_ABSRC_REFUSE, kSESSION_ABR_BUFMGR      },
        { 2406, kSESSION_ABSRC_REFUSE, kSESSION_ABR_SPAWN       },
        { 2449, kSESSION_ABSRC_REFUSE, kSESSION_ABR_UNKNOWN     }
    };

    /**
     * One row of the transition table. The first five fields are matched against the current
     * situation; newState and ownerDataToken are the results applied on a match.
     */
    static class ProtoEntry {
        int state;
        boolean ownsDataToken;
        int indication;
        boolean outgoing;
        int newState;
        boolean ownerDataToken;
        int fuReq;

        ProtoEntry(int state, boolean ownsDataToken, int indication, boolean outgoing,
                int newState, boolean ownerDataToken, int fuReq) {
            this.state = state;
            this.ownsDataToken = ownsDataToken;
            this.indication = indication;
            this.outgoing = outgoing;
            this.newState = newState;
            this.ownerDataToken = ownerDataToken;
            this.fuReq = fuReq;
        }
    }

    /**
     * Transition table of 27 rows, filled once in the constructor, and a linear lookup over it.
     */
    static class ProtoTable {
        /**
         * The array length must stay equal to the loop bound in protocol. Adding a row means
         * changing both.
         */
        ProtoEntry[] entry = new ProtoEntry[27];

        // state, owns data token, indication, outgoing, new state, new data token owner, fuReq mask
        ProtoTable() {
            // Rows 0 and 1 form the request/reply cycle. In kSta713 the token holder sends and
            // loses the token, and the incoming reply returns it. A second request before the
            // reply finds no row with token false and outgoing true, so it aborts.
            entry[0] = new ProtoEntry(kSta713,  true,
                kSNDGTind,     true,  kSta713, false, 1);

            entry[1] = new ProtoEntry(kSta713,  false,
                kSNDGTind,     false, kSta713,  true, 1);

            // Connect sequence: transport confirm moves kSta01 to kSta01B; the outgoing connect
            // moves to kSta02A and hands over the token; a positive confirm moves to kSta713 with
            // the token back.
            entry[2] = new ProtoEntry(kSta01,   true,
                kTCONcnf,      false, kSta01B,  true, 1);

            entry[3] = new ProtoEntry(kSta01B,  true,
                kSCONind,      true,  kSta02A, false, 1);

            entry[4] = new ProtoEntry(kSta02A,  false,
                kSCONpos_cnf,  false, kSta713,  true, 1);

            // A refused connect (row 5) or a timer indication (row 6) while waiting in kSta02A
            // both end in kSta16 with the token restored.
            entry[5] = new ProtoEntry(kSta02A,  false,
                kSCONneg_cnf,  false, kSta16,   true, 1);

            entry[6] = new ProtoEntry(kSta02A,  false,
                kTIMind,       false, kSta16,   true, 1);

            // Release sequence: an outgoing release goes to kSta03, the positive confirm to
            // kSta16, and the outgoing disconnect from kSta16 to kStaClosed.
            entry[7] = new ProtoEntry(kSta713,  true,
                kSRELind,      true,  kSta03,  false, 1);

            entry[8] = new ProtoEntry(kSta03,   false,
                kSRELpos_cnf,  false, kSta16,   true, 1);

            entry[9] = new ProtoEntry(kSta16,   true,
                kTDISind,      true,  kStaClosed, false, 1);

            // A user abort is accepted in kSta713 whichever side holds the token, and also in
            // kSta03. Each case moves to kSta16.
            entry[10] = new ProtoEntry(kSta713,  true,
                kSUABind,       false, kSta16,   true, 1);

            entry[11] = new ProtoEntry(kSta713,  false,
                kSUABind,       false, kSta16,   true, 1);

            entry[12] = new ProtoEntry(kSta03,   false,
                kSUABind,       false, kSta16,   true, 1);

            // Typed-data rows carry mask 32, so they match only while fuReq has the value-32 bit.
            // They keep token ownership unchanged, which lets dead() probe in kSta713 whether or
            // not a request is pending.
            entry[13] = new ProtoEntry(kSta713,  false,
                kSTDind,        true,  kSta713, false, 32);

            entry[14] = new ProtoEntry(kSta713,  true,
                kSTDind,        true,  kSta713,  true, 32);

            entry[15] = new ProtoEntry(kSta713,  false,
                kSTDind,        false, kSta713, false, 32);

            entry[16] = new ProtoEntry(kSta713,  true,
                kSTDind,        false, kSta713,  true, 32);

            entry[17] = new ProtoEntry(kSta03,   false,
                kSTDind,        false, kSta03,  false, 32);

            // Expedited-data rows carry mask 4, so cancel traffic only passes while fuReq has the
            // value-4 bit that setCancelOption and negotiation control. The token is unchanged
            // either way.
            entry[18] = new ProtoEntry(kSta713,  false,
                kSEDind,        true,  kSta713, false, 4);

            entry[19] = new ProtoEntry(kSta713,  true,
                kSEDind,        true,  kSta713,  true, 4);

            entry[20] = new ProtoEntry(kSta713,  false,
                kSEDind,        false, kSta713, false, 4);

            entry[21] = new ProtoEntry(kSta713,  true,
                kSEDind,        false, kSta713,  true, 4);

            // Rows 22 to 26 need the value-16 bit. Row 23 moves to kSta19 without the token, and
            // rows 24 to 26 handle messages in kSta19, with row 24 returning to kSta713 with the
            // token.
            entry[22] = new ProtoEntry(kSta713,  false,
                kSPERind,       false, kSta713,  true, 16);

            entry[23] = new ProtoEntry(kSta713,  false,
                kSUERind,       true,  kSta19,  false, 16);

            entry[24] = new ProtoEntry(kSta19,   false,
                kSNDGTind,      false, kSta713,  true, 16);

            entry[25] = new ProtoEntry(kSta19,   false,
                kSNDind,        false, kSta19,  false, 16);

            entry[26] = new ProtoEntry(kSta19,   false,
                kSPTind,        false, kSta19,  false, 16);
        }

        /**
         * Returns the first row whose state, token, primitive and direction equal the arguments
         * and whose mask shares a bit with fuReq, or null. Example: fuReq 5 against a row mask of
         * 4 gives 4 > 0, a match; against mask 32 it gives 0, no match.
         */
        ProtoEntry protocol(int state, boolean ownsDataToken, int indication,
                        boolean outgoing, int fuReq) {
            for (int i=0; i<=26; i++) {
                if (entry[i].state == state &&
                    entry[i].ownsDataToken == ownsDataToken &&
                    entry[i].indication == indication &&
                    entry[i].outgoing == outgoing &&
                    (entry[i].fuReq & fuReq) > 0) {
                        return entry[i];
                }
            }
            return null;
        }
    }

    /**
     * Shared by all sessions and built once in the static initializer. Lookups only read it.
     */
    private static ProtoTable protoTable;

    static {
        protoTable = new ProtoTable();
    }

/**
* Session constructor
*/
    public Session () {
        // Default masks and flags must be set before setNetAttributes, setCancelOption or
        // setDeadConnDet adjust them.
        setDefaultAttributes();
        reqIdCnt = 0;
        sessionKey = new byte[0];
        iiopObjectKey = IIOP.defaultObjectKey;
        iiopOperationTarget  = IIOP.defaultOperationTarget;
        buffer = new byte[kINTERNAL_BUFSIZE];
        state = kSta01;
        // The connect path starts with the token so that the kTCONcnf row, which requires it,
        // matches.
        haveDataToken = true;
        requestPending = false;
    }

/**
* Attach to the session, sending the specified NetOutputStream with the
* connect request.
* @param outs NetOutputStream
* @return NetInputStream Input stream of the connect reply
* @exception NetworkException
*/
    public NetInputStream attach (NetOutputStream outs)
    throws NetworkException {
        // connect leaves nis on the decoded accept reply. The dead probe sent afterwards is not
        // awaited, so the returned stream is still the connect reply.
        connect(outs);
        if (deadEnabled)
            dead();
        return nis;
    }
/**
* Attach to the session.  Will attach before any requests are made on the
* session.
* @exception NetworkException
*/
    public void attach()
    throws NetworkException {
        // Connects with an empty NetOutputStream of internal-buffer capacity, so the connect
        // request carries no caller data.
        connect (new NetOutputStream (buffer.length));
        if (deadEnabled)
            dead();
    }
/**
* Detach from the session.  Will close the socket as well.
* @exception NetworkException
*/
    public void detach ()
    throws NetworkException {
        // Pending messages, such as a dead probe reply, are read first so that disconnect's
        // receive gets the reply to its own finish SPDU.
        if (firstChannel.available() > 0)
                skip (firstChannel, buffer);
        disconnect();
    }
/**
* Make a request over the first channel
* @param outs NetOutputStream
* @exception NetworkException
*/
    public void request (NetOutputStream outs)
    throws NetworkException {
        IIOPRequest iiopReq;
        SPDU spdu;
        int userDataLen;
        int spduLen;

        try {
            // Drains unread messages, typically dead probe replies, before a new request, for the
            // same reason as in detach.
            if (firstChannel.available() > 0)
                skip (firstChannel, buffer);
            reqIdCnt++;
            // Encryption runs before getSize, so the length put into the IIOP header is taken
            // after encryption.
            if (crypto != null) {
                outs.encrypt (crypto);
            }
            userDataLen = outs.getSize();
            try {
                spdu = new SPDU (SPDU.kSINGLE_GDT, sessionKey);
            } catch (NetworkException e) {
                providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
                throw getException (7773, e);
            }
            spduLen = SPDUEncoder.getLen(spdu);
            try {
                // The IIOP message length covers the SPDU and the caller data. Example: a 10-byte
                // SPDU and 200 bytes of data give 210.
                iiopReq = new IIOPRequest (reqIdCnt, spduLen + userDataLen,
                                iiopObjectKey, iiopOperationTarget);
            } catch (NetworkException e) {
                providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
                throw getException (7772, e);
            }
            // The state change comes before the send. A table miss aborts and throws, so nothing
            // goes out, and on success the token passes to the peer.
            protocol (kSNDGTind, true);
            send (outs, iiopReq, spdu, userDataLen, firstChannel);
            // Set only once send returns, so cancel cannot fire for a request that never left.
            requestPending = true;
        } finally {
            // ensure that the NetOutputStream is freed, regardless of exception
            outs.close();
        }
    }
/**
* Receive an iiop reply message
* @return NetInputStream
* @exception NetworkException
*/
    public NetInputStream reply ()
    throws NetworkException {
        byte[] buf;

        // A fresh buffer from BufferManager, because the returned nis wraps it. recvIIOPMessage
        // may swap it for a larger one.
        buf = BufferManager.GetBuffer();
        // Checked before reading, so a reply without an outstanding request aborts at once.
        protocol (kSNDGTind, false);
        recv (buf, firstChannel, reqIdCnt);
        requestPending = false;
        return nis;
    }
/**
* Initiate a cancel request on the second channel.
* @exception NetworkException
*/
    public synchronized void cancel ()
    throws NetworkException {
        int cdrId;

        // Both precondition failures use getNaException. They carry no diagnostic code and leave
        // the session state and abort fields untouched.
        if (!cancelEnabled)
            throw getNaException (2206);
        if (!requestPending)
            throw getNaException (2209);
        // The id sent is the current reqIdCnt. The peer must echo it back in its expedited data,
        // or the cancel is reported as failed with 2208.
        cdrId = sendCancel();
        if (cdrId != recvCancel()) {
            throw getNaException (2208);
        }
    }
/**
* Specify session attributes
* @param netAttributes Session attributes
* @exception NetworkException
*/
    public void setNetAttributes (NetAttributes netAttributes)
    throws NetworkException {
        String tmpStr;

        // Attributes can only be changed before attach; afterwards this throws 7780 without
        // aborting.
        if (state != kSta01) {
            throw getException (7780);
        }
        this.netAttributes = netAttributes;
        tmpStr = netAttributes.getIIOPObjectKey();
        // A null key or target keeps the IIOP defaults set in the constructor.
        if (tmpStr != null) {
            iiopObjectKey = convertStringToByteArray(tmpStr);
        }
        tmpStr = netAttributes.getIIOPOperationTarget();
        if (tmpStr != null) {
            iiopOperationTarget = convertStringToByteArray(tmpStr);
        }
        tmpStr = netAttributes.getNetworkProtocol();
        // The network protocol decides cancel support: "socket" turns it on, "ssl" turns it off,
        // and any other value aborts locally with 7771.
        if (tmpStr.equalsIgnoreCase("socket")) {
            setCancelOption(true);
        } else if (tmpStr.equalsIgnoreCase("ssl")) {
            setCancelOption(false);
        } else {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_INTERNAL);
            throw getException (7771);
        }
    }
    private void setCancelOption (boolean cancelOption)
    throws NetworkException {

        // Any call outside kSta01 is a local internal abort, which also moves the state to
        // kStaAborted.
        if (state != kSta01) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_INTERNAL);
            throw getException (7780);
        }
        cancelEnabled = cancelOption;
        // fuReq bit 4 and protocol option bit 2 enable cancel
        if (cancelOption) {
            // Cancel needs both bits, since negotiateAttributes enables it only when fuReq has
            // value 4 and protocolOptions has value 2 after the peer's masks are applied.
            fuReq |= 4;
            protocolOptions |= 2;
        } else {
            // Clears the value-4 bit, and bits above the low byte as well; example: 0x25 & 0xfb
            // gives 0x21.
            fuReq &= 0xfb;
            protocolOptions &= 0xfd;
        }
    }
/**
* Dead connection detection option
* @param deadOption Indicate whether or not dead connection detection is on/off.
* The default option is on.
* @exception NetworkException
*/
    public void setDeadConnDet (boolean deadOption)
    throws NetworkException {
        // Same rule as setCancelOption: only valid before attach.
        if (state != kSta01) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_INTERNAL);
            throw getException (7780);
        }
        deadEnabled = deadOption;
        // protocol option bit 8 enables dead connection detection
        if (deadOption)
            protocolOptions |= 8;
        else
            protocolOptions &= 0xf7;
    }
/**
* Create a NetOutputStream corresponding to the current attributes.
* @return NetOutputStream
* @exception NetworkException
*/

    public NetOutputStream getNetOutputStream()
    throws NetworkException {
        // The streams returned here reserve header room ahead of the caller's data. send later
        // encodes the IIOP request and SPDU into that room.
        byte[] slen;
        byte[] rlen;
        SPDUConnect spduConnect;
        int iiopLen;
        int connectLen;
        int len;

        switch (state) {
        case kSta01:
            // A 6-byte placeholder selector and an empty called selector match the sizes connect
            // will actually use. This keeps the reserved connect header the right length.
            slen = new byte[6];
            rlen = new byte[0];
            spduConnect = new SPDUConnect (fuReq, protocolOptions, slen,
                        rlen, maxSendTduSize, maxRecvTduSize, 0);
            connectLen = SPDUConnectEncoder.getLen(spduConnect);
            iiopLen = IIOPFormat.getRequestLen(iiopObjectKey, iiopOperationTarget);
            len = iiopLen + connectLen;
            return new NetOutputStream (len);
        // After connect, the header room is a data SPDU with the session key. Without the token,
        // or in any other state, the switch falls through to the 7780 throw.
        case kSta713:
            if (haveDataToken) {
                connectLen = SPDUFormat.getLen (sessionKey);
                iiopLen = IIOPFormat.getRequestLen(iiopObjectKey, iiopOperationTarget);
                len = iiopLen + connectLen;
                return new NetOutputStream (len);
            }
        }
        throw getException (7780);
    }
/**
* Returns the cancel option.
* @return boolean On or Off
*/
    public boolean getCancelOption() {
        return cancelEnabled;
    }
/**
* Returns the dead connection detection option.
* @return boolean On or Off
*/
    public boolean getDeadOption() {
        return deadEnabled;
    }
/**
* Set encrypt/decrypt option
* @param cryptoType Crypto type
* @param cryptoKey Key
* @exception NetworkException
*/
    public void setEncryption (int cryptoType, byte[] cryptoKey)
    throws NetworkException {
        // No state check. The object is used by later requests to encrypt and by decodeReply to
        // decrypt.
        crypto = new NetCrypto (cryptoType, cryptoKey);
    }
    private void setDefaultAttributes() {
        fuReq = SPDU.kFUREQ_DEFAULT;
        protocolOptions = SPDU.kPROTO_DEFAULT;
        // Integer.MAX_VALUE lets negotiateAttributes adopt whatever smaller limits the peer
        // offers.
        maxSendTduSize = Integer.MAX_VALUE;
        maxRecvTduSize = Integer.MAX_VALUE;
        deadEnabled = true;
        cancelEnabled = true;
    }
    /**
     * Fills the selector as address bytes followed by the port in big-endian order; example: port
     * 5000 becomes 0x13 0x88.
     */
    private void setCallingSelector (InetAddress addr, int port)
    throws NetworkException {
        // 4 address bytes followed by a 2 byte port
        callingSelector = new byte[6];
        OutputStream os;
        DataOutputStream dos;

        os = new OutputStreamOnByteArray (callingSelector);
        dos = new DataOutputStream (os);
        try {
            os.write (addr.getAddress());
            dos.writeShort (port);
        } catch (IOException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_INTERNAL);
            throw getException (7775,
                    e.getMessage());
        }
    }
    private void setCalledSelector (InetAddress addr, int port)
    throws NetworkException {
        // Same six-byte layout as the calling selector.
        calledSelector = new byte[6];
        OutputStream os;
        DataOutputStream dos;

        os = new OutputStreamOnByteArray (calledSelector);
        dos = new DataOutputStream (os);
        try {
            os.write (addr.getAddress());
            dos.writeShort (port);
        } catch (IOException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_INTERNAL);
            throw getException (7775,
                    e.getMessage());
        }
    }
    /**
     * Keeps only options both sides support and the smaller TDU limits. The two flags are then
     * recomputed from the result. Example: local fuReq 0x25 and peer 0x21 give 0x21, which turns
     * cancel off.
     */
    private void negotiateAttributes (int fuReq, int protocolOptions,
                                        int maxSendTduSize, int maxRecvTduSize) {
        this.fuReq &= fuReq;
        this.protocolOptions &= protocolOptions;
        if (maxSendTduSize < this.maxSendTduSize) {
            this.maxSendTduSize = maxSendTduSize;
        }
        if (maxRecvTduSize < this.maxRecvTduSize) {
            this.maxRecvTduSize = maxRecvTduSize;
        }
        if ((this.protocolOptions & 8) > 0)
            deadEnabled = true;
        else
            deadEnabled = false;
        if ((this.fuReq & 4) > 0 && (this.protocolOptions & 2) > 0)
            cancelEnabled = true;
        else
            cancelEnabled = false;

    }
    /**
     * Each call connects a new endpoint from netAttributes, so setNetAttributes must have been
     * called first.
     */
    private TrEndPoint channelOpen() throws NetworkException {
        TrEndPoint netTransport;

        netTransport = new TrEndPoint();
        netTransport.connect (netAttributes);
        return netTransport;
    }
    private void channelSend(TrEndPoint netTransport, byte[] buff, int length)
    throws NetworkException {
        netTransport.send (buff, length);
    }
    private void channelRecv (TrEndPoint netTransport, byte[] buff, int start, int length)
    throws NetworkException {
            netTransport.recv (buff, start, length);
    }
    private void channelClose (TrEndPoint netTransport)
    throws NetworkException {
        netTransport.close();
    }
    private void checkprotocol (int prim, boolean outgoing)
    throws NetworkException {
        ProtoEntry protoEntry;

        // A provider abort skips the table and always succeeds, forcing kStaAborted from any
        // state.
        if (prim == kSPABind) {
            state = kStaAborted;
            return;
        }

        protoEntry = protoTable.protocol (state, haveDataToken, prim,
            outgoing, fuReq);
        if (protoEntry != null) {
            state = protoEntry.newState;
            haveDataToken = protoEntry.ownerDataToken;
            return;
        }
        // providerAbort itself sends kSPABind through protocol, so the state is already
        // kStaAborted when the 7780 exception is thrown.
        providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_PROTOCOL);
        throw getException (7780);
    }
    private void protocol (int prim, boolean outgoing)
    throws NetworkException {

        // The lock is taken only when cancel is enabled, since only then can cancel run on another
        // thread and change state concurrently.
        if (cancelEnabled) {
            synchronized (this) {
                checkprotocol (prim, outgoing);
            }
        } else {
                checkprotocol (prim, outgoing);
        }
    }
    private void connect (NetOutputStream outs)
    throws NetworkException {
        SPDUConnect spduConnect;
        int userDataLen;
        int spduLen;
        IIOPRequest iiopReq;

        try {
            try {
                // An open failure goes through the transport mapping in providerAbort, which sets
                // the abort reason, and is rethrown as 7771 with the cause chained.
                firstChannel = channelOpen();
            } catch (NetworkException e) {
                providerAbort (kSESSION_ABSRC_TRANSPORT, e);
                throw getException (7771, e);
            }
            protocol (kTCONcnf, false);
            // The calling selector is built from the endpoint's actual local address and port
            // after the connection exists.
            InetAddress localAddr = firstChannel.getLocalAddress();
            int localPort = firstChannel.getLocalPort();
            setCallingSelector (localAddr, localPort);
            calledSelector = new byte[0];
            userDataLen = outs.getSize();
            // The connect request uses a new id, so the first connect is sent with id 1.
            reqIdCnt++;
            try {
                spduConnect = new SPDUConnect (fuReq, protocolOptions, callingSelector, calledSelector,
                                        maxSendTduSize, maxRecvTduSize, userDataLen);
                spduLen = SPDUConnectEncoder.getLen(spduConnect);
            } catch (NetworkException e) {
                providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
                throw getException (7773, e);
            }
            try {
                iiopReq = new IIOPRequest (reqIdCnt, spduLen + userDataLen,
                                iiopObjectKey, iiopOperationTarget);
            } catch (NetworkException e) {
                providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
                throw getException (7772, e);
            }
            protocol (kSCONind, true);
            send (outs, iiopReq, spduConnect, userDataLen, firstChannel);
        } finally {
            // ensure that the NetOutputStream is freed, regardless of exception
            outs.close();
        }
        // The receive runs after the finally block, so the caller's stream is already closed.
        // decodeReply stores the accept results, and a refuse or abort throws from inside it.
        recv (BufferManager.GetBuffer(), firstChannel, reqIdCnt);
        // Moves kSta02A to kSta713 with the token. It is reached only when the reply was not a
        // refuse.
        protocol (kSCONpos_cnf, false);
    }
    private void disconnect()
    throws NetworkException {
        SPDU spdu;
        IIOPRequest iiopReq;
        int spduLen;

        // The finish request gets its own id, like every other outgoing request.
        reqIdCnt ++;
        try {
            spdu = new SPDU (SPDU.kFINISH, sessionKey);
            spduLen = SPDUEncoder.getLen(spdu);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        try {
            iiopReq = new IIOPRequest (reqIdCnt, spduLen, iiopObjectKey,
                            iiopOperationTarget);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        protocol (kSRELind, true);
        // No caller payload is sent, so the message is built in the internal buffer and its length
        // is just IIOP header plus SPDU.
        send (iiopReq, spdu, 0, firstChannel);
        recv (buffer, firstChannel, reqIdCnt);
        protocol (kSRELpos_cnf, false);
        // With the release confirmed the state is kSta16 holding the token, and the outgoing
        // disconnect moves it to kStaClosed before the socket closes.
        protocol (kTDISind, true);
        try {
            channelClose (firstChannel);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_TRANSPORT, e);
            throw getException (7771, e);
        }
    }
    private int sendCancel()
    throws NetworkException {
        byte[] buff;

        try {
            // Open failures are thrown without a diagnostic code and without aborting the main
            // session.
            secondChannel = channelOpen();
        } catch (NetworkException e) {
            throw getNaException (7771, e);
        }
        // cancel tag byte followed by the request id
        buff = new byte[5];
        encodeCancel (buff, reqIdCnt);
        // The expedited message uses IIOP request id 1, not reqIdCnt. The pending request's id
        // travels inside the payload.
        expDataRequest (buff, 1);
        return reqIdCnt;
    }
    private int recvCancel()
    throws NetworkException {
        IIOP iiop;

        // The reply goes through decodeReply, which stores the echoed payload in expData. Because
        // it is on the second channel, the caller's nis is left unchanged.
        iiop = recv (buffer, secondChannel);
        // The channel is closed before the reply is checked, so the cancel connection is released
        // whatever the result.
        channelClose (secondChannel);
        if (iiop.getMsgType() != IIOP.kMSG_REPLY)
            throw getNaException (2208);
        if (iiop.getReplyStatus() != IIOP.kREPLY_NO_EXCEPTION)
            throw getNaException (2208);
        return decodeCancel (expData);
    }
    private void accept (InputStream is, SPDU spduAccept)
    throws NetworkException {
        SPDUAccept spduAcceptInfo;

        // The key must be stored before anything else, since every SPDU sent after the connect is
        // built with it.
        sessionKey = spduAccept.getSessionKey();
        spduAcceptInfo = decodeAccept (is, spduAccept);
        negotiateAttributes (spduAcceptInfo.getFuReq(),
                spduAcceptInfo.getProtocolOptions(),
                spduAcceptInfo.getMaxSendTduSize(),
                spduAcceptInfo.getMaxRecvTduSize());
        calledSelector = spduAcceptInfo.getCalledSelector();
    }
    private void refuse (InputStream is, SPDU spduRefuse)
    throws NetworkException {
        SPDURefuse spduRefuseInfo;

        spduRefuseInfo = decodeRefuse (is, spduRefuse);
        // Records the peer's refuse reason so addDiagCode can map REFUSE plus that reason to a
        // diagnostic code. An unmatched reason maps to 0.
        abortSource = Session.kSESSION_ABSRC_REFUSE;
        abortReason = spduRefuseInfo.getRefuseReason();
        protocol (kSCONneg_cnf, false);
        try {
            // Close errors are ignored so that the refuse is what the caller sees.
            firstChannel.close();
        } catch (NetworkException e) {
        }
        throw getException (7776);
    }
    /**
     * Handles an abort SPDU from the peer. It records REMOTE with the peer's reason, forces
     * kStaAborted, closes the channel and always throws 7778.
     */
    private synchronized void providerAbort (InputStream is, SPDU spduAbort)
    throws NetworkException {
        SPDUPAbort pAbort;

        pAbort = decodePAbort (is, spduAbort);
        abortSource = kSESSION_ABSRC_REMOTE;
        abortReason = pAbort.getAbortReason();
        protocol (kSPABind, false);
        try {
            firstChannel.close();
        } catch (NetworkException e) {
        }
        throw getException (7778);
    }
    /**
     * Records a local abort without throwing; callers throw the exception themselves. kSPABind
     * always succeeds in checkprotocol, so the empty catch is never reached from that path.
     */
    private synchronized void providerAbort (int src, int reason) {

        abortSource = src;
        abortReason = reason;
        try {
            protocol (kSPABind, false);
        } catch (NetworkException e) {
        }
        // For transport aborts the channel is left as is. The NullPointerException catch covers
        // aborts before attach has opened a channel, such as an unknown network protocol in
        // setNetAttributes.
        if (src != kSESSION_ABSRC_TRANSPORT) {
            try {
                firstChannel.close();
            } catch (NetworkException e) {
            } catch (NullPointerException e) {
            }
        }
    }
    /**
     * Maps a transport error code to an abort reason without changing the state or closing
     * anything. For any source other than transport, only abortSource is set. Example: 7622
     * becomes SERVICE/HOSTLKUP, which addDiagCode turns into 2469.
     */
    private synchronized void providerAbort (int src, NetworkException e) {
        int code;

        code = e.getErrorCode();
        abortSource = src;
        switch (src) {
        case kSESSION_ABSRC_TRANSPORT:
            switch (code)   {
            case 7622:
                abortSource = kSESSION_ABSRC_SERVICE;
                abortReason = kSESSION_ABR_HOSTLKUP;
                break;
            case 7627:
                abortReason = kSESSION_ABR_CONNREFUSED;
                break;
            case 7628:
                abortReason = kSESSION_ABR_HOSTUNREACH;
                break;
            case 7726:
                abortReason = kSESSION_ABR_CONNRESET;
                break;
            case 7929:
            case 7930:
            case 7931:
                abortReason = kSESSION_ABR_CIPHERSUITE;
                break;
            case 7955:
                abortReason = kSESSION_ABR_SSLHANDSHAKE;
                break;
            case 7722:
                abortSource = kSESSION_ABSRC_SERVICE;
                abortReason = kSESSION_ABR_SERVICELKUP;
                break;
            // Any unlisted transport code becomes NETWORK, which maps to diagnostic 2311.
            default:
                abortReason = kSESSION_ABR_NETWORK;
            }
            break;
        }
    }

    /**
     * Reached when the peer sends an IIOP close message. It moves the state to kSta16 through the
     * user-abort rows, closes the channel and throws 7777.
     */
    private void userAbort()
    throws NetworkException {
        protocol (kSUABind, false);
        abortSource = kSESSION_ABSRC_USER;
        abortReason = kSESSION_ABR_KILL;
        try {
            firstChannel.close();
        } catch (NetworkException e) {
        }
        throw getException (7777);
    }
    private void systemException (InputStream is, IIOP iiopHdr)
    throws NetworkException {
        IIOPReply iiopReply;
        NetworkException sysExc;

        // The system exception body is decoded from the same stream, and its fields are kept in a
        // chained exception's message.
        iiopReply = decodeIIOPReplyBody (is, iiopHdr);
        sysExc = new NetworkException ("" +
                "Vendor minor codeset id = " + iiopReply.getVmcid() + "\n" +
                "Vendor exception = " + iiopReply.getVendorException() + "\n" +
                "Completion status = " + iiopReply.getCompletionStatus() + "\n" +
                "Exception id = " + iiopReply.getExceptionId() + "\n");
        abortSource = kSESSION_ABSRC_USER;
        abortReason = kSESSION_ABR_SYSTEMEXCPT;
        throw getException (7782, sysExc);
    }
    private void userException ()
    throws NetworkException {
        abortSource = kSESSION_ABSRC_USER;
        abortReason = kSESSION_ABR_USEREXCPT;
        throw getException (7781);
    }
    private void excRpt (InputStream is, SPDU spduExcRpt)
    throws NetworkException {
        SPDUExcRpt excRpt;

        excRpt = decodeExcRpt (is, spduExcRpt);
        abortSource = kSESSION_ABSRC_REMOTE;
        // The peer's report code becomes the abort reason, so the diagnostic code depends on
        // whether gDiagAbort has a REMOTE row for it.
        abortReason = excRpt.getReportCode();
        throw getException (7779);
    }
    private void expData (InputStream is, SPDU spduExpData)
    throws NetworkException {
        SPDUExpData spduExpDataInfo;

        spduExpDataInfo = decodeExpData (is, spduExpData);
        // An incoming expedited message must match a kSEDind row before its data is stored, which
        // needs the value-4 bit in fuReq.
        protocol (kSEDind, false);
        expData = spduExpDataInfo.getUserData();
    }
    private void dead()
    throws NetworkException {
        SPDU spdu;
        IIOPRequest iiopReq;
        int spduLen;

        // The probe gets its own id, which is recorded in deadReqId only after the send succeeds.
        reqIdCnt++;
        try {
            spdu = new SPDU (SPDU.kTYPEDATA, sessionKey);
            spduLen = SPDUEncoder.getLen(spdu);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        try {
            iiopReq = new IIOPRequest (reqIdCnt, spduLen, iiopObjectKey,
                            iiopOperationTarget);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        // Matches row 14 (token held, right after connect) and needs the value-32 bit in fuReq.
        // The probe's reply is not awaited here but discarded later by recv or skip.
        protocol (kSTDind, true);
        send (iiopReq, spdu, 0, firstChannel);
        deadReqId = reqIdCnt;
    }
    private void expDataRequest (byte[] buff, int cdrId)
    throws NetworkException {

        SPDUExpData spduExpData;
        IIOPRequest iiopReq;
        int spduLen;

        try {
            // The SPDU carries the 5-byte cancel payload as its user data, so the payload length
            // passed to send is 0.
            spduExpData = new SPDUExpData (sessionKey, buff);
            spduLen = SPDUExpDataEncoder.getLen(spduExpData);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        try {
            iiopReq = new IIOPRequest (cdrId, spduLen, iiopObjectKey,
                            iiopOperationTarget);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        protocol (kSEDind, true);
        send (iiopReq, spduExpData, 0, secondChannel);
    }
    private void send (TrEndPoint netTransport, byte[] buff, int length)
    throws NetworkException {
        try {
            channelSend (netTransport, buff, length);
        } catch (NetworkException e) {
            // Only failures on the main channel abort the session; second-channel failures are
            // thrown without a diagnostic code.
            if (netTransport == firstChannel) {
                providerAbort (kSESSION_ABSRC_TRANSPORT, e);
                throw getException (7771, e);
            } else {
                throw getNaException (7771, e);
            }
        }
    }
    private void send (NetOutputStream clientOs, IIOPRequest iiopReq,
                          SPDU spdu, int payloadLen,
                          TrEndPoint netTransport)
    throws NetworkException {
        OutputStream os;
        int headerLen;
        int spduLen;

        // The IIOP header and SPDU are encoded into the header area reserved in the caller's
        // stream, directly before the caller's data.
        os = clientOs.getCurrentHeader();
        try {
            headerLen = iiopReq.encode (os);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        try {
            spduLen = spdu.encode (os);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        try {
            // The send length is the sum of the encoded parts; example: a 40-byte header, a
            // 10-byte SPDU and 200 bytes of data send 250 bytes from the stream's buffer.
            channelSend (netTransport, clientOs.getCurrentBuffer(), headerLen
                            + spduLen + payloadLen);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_TRANSPORT, e);
            throw getException (7771, e);
        }
    }
    private void send (IIOPRequest iiopReq, SPDU spdu,
                          int payloadLen, TrEndPoint netTransport)
    throws NetworkException {
        OutputStream os;
        int headerLen;
        int spduLen;

        // Encodes into the internal buffer from offset 0. The shown callers all pass payloadLen 0,
        // so only header and SPDU are sent.
        os = new OutputStreamOnByteArray (buffer);
        try {
            headerLen = iiopReq.encode (os);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        try {
            spduLen = spdu.encode (os);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        try {
            channelSend (netTransport, buffer, headerLen
                            + spduLen + payloadLen);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_TRANSPORT, e);
            throw getException (7771, e);
        }
    }
    private void skip (TrEndPoint netTransport, byte[] buff)
    throws NetworkException {
        // Reads whole messages while bytes are available. Passing deadReqId as the awaited id
        // makes each recv return after one message, even if it is a probe reply, and each one is
        // fully decoded.
        while (netTransport.available() > 0)
            recv (buffer, netTransport, deadReqId);
    }
    private void skip (TrEndPoint netTransport)
    throws NetworkException {
        skip (netTransport, buffer);
    }
    private void recv (byte[] buff, TrEndPoint netTransport, int reqId)
    throws NetworkException {
        int respReqId;

        // replies to the dead connection probe are skipped unless that reply is awaited
        do {
            respReqId = recv (buff, netTransport).getRequestId();
            if (deadEnabled) {
                if (respReqId == deadReqId && reqId != deadReqId)
                    continue;
            }
            break;
        } while (true);
    }
    private void recv (TrEndPoint netTransport, byte[] buff,  int start, int length)
    throws NetworkException {
            try {
                channelRecv (netTransport, buff, start, length);
            } catch (NetworkException e) {
                if (netTransport == firstChannel) {
                    providerAbort (kSESSION_ABSRC_TRANSPORT, e);
                    throw getException (7771, e);
                } else {
                    throw getNaException (7771, e);
                }
            }
    }
    private IIOPFormat recvIIOPHeader (byte[] buff, TrEndPoint netTransport)
    throws NetworkException {
        int iiopHdrLen;
        IIOPDecoder iiopDecoder;
        NetInputStream nis;

        iiopHdrLen = IIOPFormat.getHeaderLen();
        // The buffer must hold the fixed IIOP header; a shorter one is a local buffer-manager
        // abort with 7774.
        if (buff.length < iiopHdrLen) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_BUFMGR);
            throw getException (7774);
        }
        // Reads exactly the header into the start of the buffer, and the decoder reports the body
        // length that follows.
        recv (netTransport, buff, 0, iiopHdrLen);
        nis = new NetInputStream (buff, 0, iiopHdrLen);
        iiopDecoder = decodeIIOPHeader (nis);
        return iiopDecoder.getIIOPFormat();
    }
    private NetInputStream recvIIOPMessage (byte[] buff, int length, TrEndPoint netTransport)
    throws NetworkException {
        int iiopHdrLen;

        iiopHdrLen = IIOPFormat.getHeaderLen();
        // Rejects a negative length, and one whose sum with the header length would overflow an
        // int. Either way it is a local protocol abort.
        if (length < 0 || length > Integer.MAX_VALUE - iiopHdrLen) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_PROTOCOL);
            throw getException (7772);
        }
        if (length > 0) {
            // The body is read after the header in the same buffer, so the buffer must hold both.
            // Example: with a 12-byte header, a 300-byte body needs 312 bytes.
            if (buff.length < iiopHdrLen + length) {
                buff = BufferManager.GetBiggerBuffer (buff, iiopHdrLen + length);
            }
            recv (netTransport, buff, iiopHdrLen, length);
        }
        // A length of 0 gives an empty stream without any read.
        nis = new NetInputStream (buff, iiopHdrLen, length);
        return nis;
    }
    private IIOP recv (byte[] buff, TrEndPoint netTransport)
    throws NetworkException {
        IIOPFormat iiopFormat;
        int iiopMsgLen;
        IIOP iiop;
        NetInputStream nis;

        iiopFormat = recvIIOPHeader (buff, netTransport);
        iiopMsgLen = iiopFormat.getMsgLen();
        iiop = iiopFormat.getIIOP();
        nis = recvIIOPMessage (buff, iiopMsgLen, netTransport);
        decodeReply (nis, iiop);
        // Only first-channel messages replace the caller-visible stream, so a cancel reply leaves
        // the pending request's data alone.
        if (netTransport == firstChannel)
            this.nis = nis;
        return iiop;
    }
    private void decodeReply (NetInputStream nis, IIOP actIIOP)
    throws NetworkException {
        IIOP iiopHdr;
        SPDU spdu;

        // Reply status is checked before the SPDU is decoded. User and system exceptions therefore
        // throw without reading the SPDU.
        iiopHdr = decodeIIOPMessage (nis, actIIOP);
        // message type 1 is a reply
        if (iiopHdr.getMsgType() == IIOP.kMSG_REPLY) {
            switch (iiopHdr.getReplyStatus()) {
            case IIOP.kREPLY_USER_EXCEPTION:
                    userException();
                    break;
            case IIOP.kREPLY_SYSTEM_EXCEPTION:
                    systemException (nis, iiopHdr);
                    break;
            default:
                    break;
            }
            // Accept and expedited data update the session and return normally. Refuse, provider
            // abort and exception report always throw. Other SPDU types pass through unchanged.
            spdu = decodeSpdu (nis);
            switch (spdu.getSpduType()) {
            case SPDU.kACCEPT:
                    accept (nis, spdu);
                    break;
            case SPDU.kREFUSE:
                    refuse (nis, spdu);
                    break;
            case SPDU.kPABORT:
                    providerAbort (nis, spdu);
                    break;
            case SPDU.kEXPDATA:
                    expData (nis, spdu);
                    break;
            case SPDU.kEXCRPT:
                    excRpt (nis, spdu);
                    break;
            default:
                break;
            }
            // Decryption follows the SPDU decode, so it applies to the stream after the SPDU,
            // which holds the caller's payload.
            if (crypto != null) {
                nis.decrypt (crypto);
            }
        } else {
            // Non-reply messages: a request is a protocol error (7772), close is a user abort and
            // error throws 7783. Any other type returns with nothing decoded.
            switch (iiopHdr.getMsgType()) {
            case IIOP.kMSG_REQUEST:
            case IIOP.kMSG_REPLY:
                throw getException (7772);
            case IIOP.kMSG_CLOSE:
                userAbort();
                break;
            case IIOP.kMSG_ERROR:
                abortSource = kSESSION_ABSRC_USER;
                abortReason = kSESSION_ABR_MSGERROR;
                throw getException (7783);
            }
        }
    }
    private SPDU decodeSpdu (InputStream is)
    throws NetworkException {
        SPDUDecoder spduDecoder;

        // Each SPDU decoder failure becomes a local SPDU abort with 7773. The IIOP decoders below
        // use 7772 instead.
        try {
            spduDecoder = new SPDUDecoder (is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        return spduDecoder.getSpdu();
    }
    private SPDUAccept decodeAccept (InputStream is, SPDU spdu)
    throws NetworkException {
        SPDUAcceptDecoder spduAcceptDecoder;

        try {
            spduAcceptDecoder = new SPDUAcceptDecoder (spdu, is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        return spduAcceptDecoder.getSPDUAccept();
    }
    private SPDURefuse decodeRefuse (InputStream is, SPDU spdu)
    throws NetworkException {
        SPDURefuseDecoder spduRefuseDecoder;

        try {
            spduRefuseDecoder = new SPDURefuseDecoder (spdu, is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        return spduRefuseDecoder.getSPDURefuse();
    }
    private SPDUPAbort decodePAbort (InputStream is, SPDU spdu)
    throws NetworkException {
        SPDUPAbortDecoder spduPAbortDecoder;

        try {
            spduPAbortDecoder = new SPDUPAbortDecoder (spdu, is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        return spduPAbortDecoder.getSPDUPAbort();
    }
    private SPDUExcRpt decodeExcRpt (InputStream is, SPDU spdu)
    throws NetworkException {
        SPDUExcRptDecoder spduExcRptDecoder;

        try {
            spduExcRptDecoder = new SPDUExcRptDecoder (spdu, is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        return spduExcRptDecoder.getSPDUExcRpt();
    }
    private SPDUExpData decodeExpData (InputStream is, SPDU spdu)
    throws NetworkException {
        SPDUExpDataDecoder spduExpDataDecoder;

        try {
            spduExpDataDecoder = new SPDUExpDataDecoder (spdu, is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7773, e);
        }
        return spduExpDataDecoder.getExpDataSpdu();
    }
    private IIOPDecoder decodeIIOPHeader (InputStream is)
    throws NetworkException {
        try {
            return new IIOPDecoder (is);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
    }
    private IIOP decodeIIOPMessage (InputStream is, IIOP actIIOP)
    throws NetworkException {
        IIOPDecoder iiopDecoder;

        try {
            iiopDecoder = new IIOPDecoder (is, actIIOP);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        return iiopDecoder.getIIOP();
    }
    private IIOPReply decodeIIOPReplyBody (InputStream is, IIOP iiopHdr)
    throws NetworkException {
        IIOPReplyDecoder iiopReplyDecoder;

        try {
            iiopReplyDecoder = new IIOPReplyDecoder (is, iiopHdr);
        } catch (NetworkException e) {
            providerAbort (kSESSION_ABSRC_LOCAL, kSESSION_ABR_SPDU);
            throw getException (7772, e);
        }
        return iiopReplyDecoder.getIIOPReply();
    }
    private void encodeCancel (byte[] buff, int cdr) throws NetworkException {
        int ncdr;
        OutputStream os;
        DataOutputStream dos;

        // The request id is passed through NetByteOrder.htonl and then written by writeInt, which
        // is big-endian, after the tag byte.
        ncdr = NetByteOrder.htonl (cdr, true);
        os = new OutputStreamOnByteArray (buff);
        dos = new DataOutputStream (os);
        try {
            dos.writeByte (kCANCEL_TAG);
            dos.writeInt (ncdr);
        } catch (IOException e) {
            throw getException (7775, e.getMessage());
        }
    }
    private int decodeCancel (byte[] buff)
    throws NetworkException {
        InputStream is;
        DataInputStream dis;
        int cnclTag, cdr;

        is = new InputStreamOnByteArray (buff);
        dis = new DataInputStream (is);
        try {
            // Mirrors encodeCancel. A request-id tag returns the id. An error tag treats the int
            // as a remote abort reason and throws its diagnostic code without a chain. Any other
            // tag throws 2208.
            cnclTag = dis.readByte();
            switch (cnclTag) {
            case kCANCEL_TAG:
                cdr = dis.readInt();
                return NetByteOrder.ntohl(cdr, true);
            case kCANCEL_ERR:
                cdr = dis.readInt();
                int code = abortParamsToDiagCode (kSESSION_ABSRC_REMOTE,
                                NetByteOrder.ntohl(cdr, true));
                throw getNaException (code);
            }
        } catch (IOException e) {
            throw getException (7775,
                            e.getMessage());
        }
        throw getException (2208);
    }
    private byte[] convertStringToByteArray (String str)
    throws NetworkException {
        try {
            // Key and operation strings are stored as ASCII bytes. An unsupported charset is
            // reported through IIOP.getException with 7538.
            return str.getBytes ("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw IIOP.getException (7538,
                            e.getMessage());
        }
    }
    private int abortParamsToDiagCode (int abortSource, int abortReason) {
        int code = 0;

        // The first row matching both source and reason wins. When nothing matches, the result is
        // 0. Example: TRANSPORT with SOCKET gives 2311.
        for (int i = 0; i < gDiagAbort.length; i++) {
            if (gDiagAbort[i][1] == abortSource && gDiagAbort[i][2] == abortReason) {
            return gDiagAbort[i][0];
            }
        }
        return code;
    }
    private NetworkException addDiagCode (NetworkException e) {
        int code;
        NetworkException firstException;

        // The diagnostic exception comes first in the chain and the given exception follows.
        // Example: getException(7771, e) yields diagnostic, then 7771, then e.
        code = abortParamsToDiagCode (abortSource, abortReason);
        firstException = NetMessage.Message.getNetworkException (code);
        firstException.setNextException (e);
        return firstException;
    }

    private NetworkException getException (int code) {
        return addDiagCode (NetMessage.Message.getNetworkException (code));
    }

    private NetworkException getException (int code, String str) {
        return addDiagCode (NetMessage.Message.getNetworkException (code, str));
    }

    private NetworkException getException (int code, NetworkException exc) {
        NetworkException e;

        e = NetMessage.Message.getNetworkException (code);
        e.setNextException (exc);
        return addDiagCode (e);
    }

    /**
     * Used where the session's abort fields should not appear, mainly cancel failures, so the
     * exception carries no diagnostic code.
     */
    private NetworkException getNaException (int code) {
        return NetMessage.Message.getNetworkException (code);
    }

    private NetworkException getNaException (int code, NetworkException exc) {
        NetworkException e;

        e = NetMessage.Message.getNetworkException (code);
        e.setNextException (exc);
        return e;
    }

}
