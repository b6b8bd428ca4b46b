/*
 * Setting that carries a byte array: the superclass writes its common part first, and then the
 * bytes follow in SSP binary form.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.slutil.UtilException;

import java.io.IOException;

public class BinarySetSetting extends SetSetting {

public BinarySetSetting(int id, byte[] info) {
  super(); 
  // binary setting type
  this.type = 5;
  this.id = id;
  this.info = info;
}

void writeObjectOn(SspOutputStream sos) throws IOException, UtilException {
  super.writeObjectOn(sos);
  sos.writeSSPBinaryType((byte[]) info);
}
}
