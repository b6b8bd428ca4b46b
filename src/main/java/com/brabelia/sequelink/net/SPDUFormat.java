package com.brabelia.sequelink.net;

/**
 * Constants and helpers describing the SPDU format used by the SequeLink protocol:
 * the mapping between SPDU tokens on the wire and SPDU types, the parameter
 * tags and the parameter lengths.
 */
public class SPDUFormat {

    private static final int kSI_CONNECT = 13;   /* CONNECTION REQUEST */
    private static final int kSI_ACCEPT = 14;   /* CONNECTION ACCEPTED*/
    private static final int kSI_REFUSE = 12;   /* CONNECTION REFUSED */
    /* *************** MULTI PURPOSE ***************** */
    private static final int kSI_SINGLE = 246;   /* SINGLE DATA UNIT */
    private static final int kSI_BEGIN  = 244;	/* FIRST PART OF USER PACKET */
    private static final int kSI_MIDDLE = 240;   /* MIDDLE PART OF MULTI-LINK */
    private static final int kSI_END    = 242;   /* END OF MULTI-LINK PACKET */
    /* *************** END MULTI PURPOSE ************* */
    private static final int kSI_GT   = 1;   /* DATA WITH GIVE TOKEN PARAMETER */
    /**
     * kSI_ND shares the value 1 with kSI_GT, so only kSI_ND appears in gTokIn and a token of 1
     * always maps to SPDU type 9.
     */
    private static final int kSI_ND   = 1;   /* UNIT DATA PACKET               */
    private static final int kSI_SINGLE_GDT = 247; /* SINGLE DATA UNIT W/GIVE TK P*/
    private static final int kSI_END_GDT    = 243; /* END OF MULTI-LINK IN GT MODE*/
    private static final int kSI_PABORT = 25;   /* PROVIDER INITIATED ABORT */
    private static final int kSI_UABORT = 32;   /* USER INITIATED ABORT */
    private static final int kSI_ABORTACC = 26;   /* ABORT ACCEPT */
    private static final int kSI_FINISH = 9;   /* ORDERLY RELEASE REQUEST */
    private static final int kSI_DISC = 10;   /* ORDERLY RELEASE ACK */
    private static final int kSI_NOTFIN = 8;   /* PARTIAL RELEASE */
    private static final int kSI_PT = 2;   /* PLEASE TOKEN */
    private static final int kSI_EXPDATA = 5;  /* EXPEDITED DATA */
    private static final int kSI_TYPEDATA = 33; /* TYPED DATA REQUEST */
    private static final int kSI_EXCDATA = 48; /* TYPED DATA INDICATION */
    private static final int kSI_EXCRPT = 0;

    // Pairs of { token on the wire, SPDU type }
    private static final int [][] gTokIn = { 
		{ kSI_SINGLE_GDT, 	 10 		  }, 
		{ kSI_CONNECT, 		 1			  },
		{ kSI_ACCEPT, 		 2			  },
		{ kSI_FINISH, 		 15			  },
		{ kSI_DISC, 		 16			  },
		{ kSI_REFUSE, 		 3			  },
		{ kSI_TYPEDATA, 	 20  },
		{ kSI_EXPDATA, 		 19			  },
		{ kSI_ND,			 9			  },
		{ kSI_PT, 			 18			  },
		{ kSI_NOTFIN, 		 17		  },
		{ kSI_BEGIN,		 5		  },
		{ kSI_MIDDLE,		 6		  },
		{ kSI_END,			 7		  },
		{ kSI_EXCDATA, 		 21   },		
		{ kSI_EXCRPT, 		 22   },
		{ kSI_PABORT, 		 13			  },
		{ kSI_UABORT, 		 12            }
	};


    /**
     * Maps an SPDU type to its wire token by the first matching row; an unknown type throws
     * exception 7571.
     */
    protected static byte getToken(int st) throws NetworkException {
        int i;
        for ( i=0; i< gTokIn.length; i++) {
            if (gTokIn[i][1] == st) {
                // Every token in the table fits in 0..255, so the cast keeps the full value; 246
                // becomes the byte -10.
                return (byte) gTokIn[i][0];
            }
        }   
        /* should not happen */
        throw SPDU.getException(7571); 
    }

    /**
     * Maps a wire token back to its SPDU type; an unknown token throws exception 7573.
     */
    protected static int getSpduType(byte st) throws NetworkException {
        int i;
        for ( i=0; i< gTokIn.length; i++) {
            // Masks the byte to 0..255 before comparing, because the table holds tokens above 127;
            // without it, byte -10 would never match 246.
            if (gTokIn[i][0] == ((int )st & 0x000000ff)) {
                return gTokIn[i][1];
            }
        }   
        /* should not happen */
        throw SPDU.getException(7573); 
    }

    /**
     * Parameter lengths per SPDU kind; zero means that SPDU carries no parameters.
     */
    protected static final int kPAR_CONNECT_LEN = 33;
    protected static final int kPAR_ACCEPT_LEN = 59;
    protected static final int kPAR_REFUSE_LEN = 4;
    protected static final int kPAR_PABORT_LEN = 7;
    protected static final int kPAR_UABORT_LEN = 7;
    protected static final int kPAR_EXCRPT_LEN = 4;	
    protected static final int kPAR_EXCDATA_LEN = 6; 
    protected static final int kPAR_SINGLE_GDT_LEN = 0; 
    protected static final int kPAR_FINISH_LEN = 0;  
    protected static final int kPAR_DISC_LEN = 0; 
    protected static final int kPAR_TYPEDATA_LEN = 0;
    protected static final int kPAR_EXPDATA_LEN = 14;
    protected static final int kPAR_ND_LEN = 0;
    protected static final int kPAR_PT_LEN = 0;
    protected static final int kPAR_NOTFIN_LEN = 0; 
    protected static final int kPAR_BEGIN_LEN = 0;
    protected static final int kPAR_MIDDLE_LEN = 0;  
    protected static final int kPAR_END_LEN = 0; 

    /**
     * Parameter tags accepted by validateTag; any other tag value is rejected.
     */
    protected static final int kTag_DisCon = 1;
    protected static final int kTag_ProtocolOptions = 2;
    protected static final int kTag_Requirements = 3;
    protected static final int kTag_MaxTduSize = 4;
    protected static final int kTag_Version = 5;
    protected static final int kTag_Reflect = 6;
    protected static final int kTag_CallingSelector = 7;
    protected static final int kTag_CalledSelector = 8;
    protected static final int kTag_UserData = 9;

    /**
     * Encoded size of one parameter: two header bytes plus the value, so a 3-byte value gives 5.
     */
    protected static int getLen(byte[] code) {
	    return 2 + code.length;
	}

    /**
     * Accepts tags 1 through 9 and throws exception 7574 for anything else, including 0 and
     * negative bytes.
     */
    protected static void validateTag(byte aTag) throws NetworkException {
	    switch (aTag) {
	    case kTag_DisCon:
		    break;
	    case kTag_ProtocolOptions:
		    break;
	    case kTag_Requirements:
		    break;
	    case kTag_MaxTduSize:
		    break;
	    case kTag_Version:
		    break;
	    case kTag_Reflect:
		    break;
	    case kTag_CallingSelector:
		    break;
	    case kTag_CalledSelector:
		    break;
	    case kTag_UserData:
		    break;
	    default:
		    throw SPDU.getException(7574);
	    }
	}
	

}
