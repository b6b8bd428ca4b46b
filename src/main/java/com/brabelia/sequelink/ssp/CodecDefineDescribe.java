/*
 * Codec whose call number is supplied by the caller. It sends the context reference, the
 * descriptor count and each descriptor, and it adds no reply decoding beyond the shared length and
 * delimiter checks.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.describe.VariableDescriptor;

import java.io.IOException;

public class CodecDefineDescribe extends CodecChainedPacket {
  //
  //   Package Members
  //
  VariableDescriptor[] descriptors;
 
CodecDefineDescribe(int call, VariableDescriptor[] desc, SspContext context) {
  super(call, context); 
  this.descriptors = desc;
}
//
//   encodeBody
//
void encodeBody() throws IOException {
  //
  //   write SSPRefNum
  //
  sos.writeSSPRefNum(context.reference);
  //
  //   write the descriptor count and each descriptor
  //
  int size = descriptors.length;
  sos.writeSSPInt32(size);
  for ( int i = 0; i < size; i++) {
    descriptors[i].writeObjectOn(sos);
 }  
}
}
