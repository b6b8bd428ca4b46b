/*
 * Request codec for call 31 that carries a list of admin sub-verbs. encodeBody writes their count
 * and lets each sub-verb encode itself. On the reply, decodeBodyMinus checks the returned count
 * and hands the stream to each sub-verb in the same order.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.admin.AdminSubVerb;
import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.sql.SQLException;

public class CodecAdmin extends CodecChainedPacket {
  //
  //   Package Members
  //
  UnSyncVector subVerbs;
 
CodecAdmin(SspContext context, UnSyncVector adminVerbs) {
  super(31, context); 
  this.subVerbs = adminVerbs;
}

private void writeSubVerbs() throws IOException, UtilException {
  int len = subVerbs.size();
  for (int i = 0; i < len; i++) {
    AdminSubVerb v = (AdminSubVerb) subVerbs.elementAt(i);
    v.encode(sos);
  }
}

void encodeBody() throws IOException, UtilException {
  sos.writeSSPUInt32(subVerbs.size());
  writeSubVerbs();
}

void decodeBodyMinus() throws IOException, SQLException, UtilException {
  int sspadmin = sis.readSSPUInt32();
  int len = sis.readSSPUInt32();
  // The reply must cover exactly the sub-verbs sent, so three sent means len must be 3; each
  // sub-verb is removed as it decodes, leaving the list empty.
  if (len != subVerbs.size()) {
    throw Diagnostic.ClientCoreError(Diagnostic.SQLE_UNEXPECTED_VALUE);
  }
  for ( int i = 0; i < len; i++) {
    // read sub verbs and delegate
    AdminSubVerb v = (AdminSubVerb) subVerbs.elementAt(0);
    this.subVerbs.removeElementAt(0);
    v.decode(sis);
  }
}
}
