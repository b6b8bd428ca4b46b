/*
 * Ordered list of keyed, typed attribute values. The add methods append without checking for
 * duplicate keys. encode writes the entry count and then each entry through the inner Attribute
 * class, and decode replaces the list with the entries it reads. Lookups scan linearly: the
 * single-value getters return the first entry whose key matches, while the array getters collect
 * every match in insertion order.
 */
package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.slutil.UtilException;

import java.io.IOException;
import java.util.Enumeration;

public class AttribList {
  /**
   * Type tags written after each key; STRINGENCR stays local, since encrypted strings are sent
   * under the STRING tag.
   */
  static final int   kSWAN_ATTRIB_STRINGENCR     = 0;
  static final int   kSWAN_ATTRIB_INTEGER        = 3;
  static final int   kSWAN_ATTRIB_STRING         = 4;
  static final int   kSWAN_ATTRIB_BOOLEAN  = 12;
 
  /**
   * Holds instances of the inner Attribute class, which shadows the package-level Attribute type
   * inside this class.
   */
  UnSyncVector attributes = new UnSyncVector();
 
public void  addInteger(int key, int value) {
  Attribute a = new Attribute(key, kSWAN_ATTRIB_INTEGER, new Integer(value));
  attributes.addElement(a);
}
 
public void  addBoolean(int key, boolean value) {
  Attribute a = new Attribute(key, kSWAN_ATTRIB_BOOLEAN, new Boolean(value));
  attributes.addElement(a);
}
 
public void  addString(int key, String data) {
  Attribute a = new Attribute(key, kSWAN_ATTRIB_STRING, data);
  attributes.addElement(a);
}
 
public void  addStringEncrypted(int key, String data) {
  Attribute a = new Attribute(key, kSWAN_ATTRIB_STRINGENCR, data);
  attributes.addElement(a);
}
 
/**
 * The count goes out as a full 32-bit int, while each entry's key and type use writeSSPInt32.
 */
public void  encode(SspOutputStream sos) throws IOException, UtilException {
  int numAttributes = attributes.size();
  //
  //   Write the number of Attributes
  //
  sos.writeSSPFullInt32(numAttributes);
  //
  //   write each attribute
  //
  for (int i = 0; i < numAttributes; ++i) {
    Attribute a = (Attribute) attributes.elementAt(i);
    a.encode(sos);
  }
}
 
public void  decode(SspInputStream sis) throws IOException, UtilException {
  // The count is read before the list is cleared, so a failed read leaves the old entries in
  // place; a count of zero or less leaves the list empty.
  int numAttributes = sis.readSSPFullInt32();
  //
  //   if the Attribute list is not empty clear the list
  //
  attributes.removeAllElements();
  //
  //   read each Attribute from the stream
  //   and add the Attribute to the Attribute list
  //
  for (int i = 0; i < numAttributes; ++i) {
    Attribute a = new Attribute();
    a.decode(sis);
    attributes.addElement(a);
  }
}
 
public boolean  checkPair(int key, Object value) {
  for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
    Attribute attr = (Attribute) e.nextElement();
    // Matching uses equals, so a key holding Integer 5 matches new Integer(5) but not a Boolean or
    // String value.
    if (attr.key == key && attr.value.equals(value))
      return true;
  }
  
  return false;
}
 
public String  getStringValue(int key) {
  for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
    Attribute attr = (Attribute) e.nextElement();
    // Only the first entry with this key counts; if it holds another type, the cast throws
    // ClassCastException.
    if (attr.key == key)
      return (String) attr.value;
  }
  return null;
}
 
public Integer  getIntegerValue(int key) {
  for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
    Attribute attr = (Attribute) e.nextElement();
    if (attr.key == key)
      return (Integer) attr.value;
  }
  return null;
}
 
public Boolean  getBooleanValue(int key) {
  for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
    Attribute attr = (Attribute) e.nextElement();
    if (attr.key == key)
      return (Boolean) attr.value;
  }
  return null;
}
 
public Object[]  getValues(int key) {
  UnSyncVector values = new UnSyncVector();
  for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
    Attribute attr = (Attribute) e.nextElement();
    if (attr.key == key)
      values.addElement(attr.value);
  }
  // copy to a simple array and return
  int size = values.size();
  // No match returns null rather than an empty array.
  if (size > 0) {
    Object[] objs = new Object[size];
    values.copyInto(objs);
    
    return objs;
  }
  return null;
}
 
public String[]  getStringValues(int key) {
  UnSyncVector values = new UnSyncVector();
  for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
    Attribute attr = (Attribute) e.nextElement();
    if (attr.key == key)
      values.addElement(attr.value);
  }
  // copy to a simple array and return
  int size = values.size();
  if (size > 0) {
    String[] objs = new String[size];
    values.copyInto(objs);
    
    return objs;
  }
  return null;
}
 
/**
 * Non-static inner class, so each entry is tied to its enclosing list; the no-argument constructor
 * leaves the fields for decode to fill.
 */
class Attribute {
  //
  //   Package Member Variables
  //
  int key;
  int type;
  Object value;
  
  Attribute() {
    super();
  }
  
  Attribute(int key, int type, Object value) {
    super();
    this.key = key;
    this.type = type;
    this.value = value;
  }
  
  void encode(SspOutputStream sos) throws IOException, UtilException {
    //
    //   write key
    //
    sos.writeSSPInt32(key);
    //
    //   encode based on type
    //
    switch (type) {
      // Encrypted strings go out tagged as plain STRING and are written with writeSSPCipherString,
      // so a decoded list never holds the STRINGENCR tag.
      case kSWAN_ATTRIB_STRINGENCR:
        sos.writeSSPInt32(kSWAN_ATTRIB_STRING);
        sos.writeSSPCipherString((String) value);
        break;
      case kSWAN_ATTRIB_INTEGER:
        sos.writeSSPInt32(type);
        sos.writeSSPFullInt32(((Integer) value).intValue());
        break;
      case kSWAN_ATTRIB_STRING:
        sos.writeSSPInt32(type);
        sos.writeSSPString((String) value);
        break;
      case kSWAN_ATTRIB_BOOLEAN:
        sos.writeSSPInt32(type);
        // Booleans travel as one byte, 1 for true and 0 for false.
        if (((Boolean) value).booleanValue()) {
          sos.writeSSPInt8(1);
        }
        else {
          sos.writeSSPInt8(0);
        }
        break;
      default:
        throw new IOException(Message.Gen.getPrefixedMessage("msg.attrib.invalid"));
    }
  }
  
  void decode(SspInputStream sis) throws IOException, UtilException {
    //
    //   read key
    //
    key = sis.readSSPInt32();
    //
    //   read type
    //
    type = sis.readSSPInt32();
    //
    //   based on type parse value
    //
    switch (type) {
      case kSWAN_ATTRIB_INTEGER:
        value = new Integer(sis.readSSPFullInt32());
        break;
      case kSWAN_ATTRIB_STRING:
        value = sis.readSSPString();
        break;
      case kSWAN_ATTRIB_BOOLEAN: {
        // Any nonzero byte decodes as true, so 1 and 255 both give true.
        if (sis.readSSPInt8() != 0) {
          value = new Boolean(true);
        }
        else {
          value = new Boolean(false);
        }
        break;
      }
      // Unknown tags, including 0 for STRINGENCR, abort decoding with an IOException; entries
      // already added by AttribList.decode remain in the list.
      default:
        throw new IOException(Message.Gen.getPrefixedMessage("msg.attrib.invalid"));
    }
  }
}
}
