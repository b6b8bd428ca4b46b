package com.brabelia.sequelink.ctxt;

import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.GetSetting;
import com.brabelia.sequelink.ssp.IntegerGetSetting;
import com.brabelia.sequelink.ssp.StringGetSetting;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A "PidList" caches connection-level attributes, keyed by PID.
 * Values already fetched are looked up in this table instead of
 * being requested from the server again.
 */
public class PidList extends Hashtable {

   /**
    * The cache depends on this context: every miss calls its getInfo.
    */
   Context ctxt; // context used to fetch values

   /**
    * Creates a an empty PidList of a given size with a given Context
    * @param size initial number of objects for this container
    * @param ctxt context used to fetch values
    **/
   public PidList(int size, Context ctxt) {
      // The size is only the table's initial capacity, not a limit.
      super(size);
      this.ctxt = ctxt;
   }

   /**
    * Gets an Integer value for the specified the PID
    * @param pid the PID
    * @param links a list of diagnostics for this request
    * @return value an Integer represented by this PID
    *
    * @throws SQLException for connection errors
    **/
   public Integer getPidInteger(int pid, DiagnosticList links) throws
         SQLException {
      // Integer and String values share one table keyed by PID, so reading a PID with the other
      // type's getter throws ClassCastException.
      Integer key = new Integer(pid);

      // if the value is cached, return it
      Integer value = (Integer) get(key);
      // A cached value is never refreshed. Call removePid to force a new fetch.
      if (value != null) {
         return value;
      }

      GetSetting request[] = new GetSetting[1];
      request[0] = new IntegerGetSetting(pid);
      ctxt.getInfo(request, links); // fetch value from server
      // Hashtable rejects null, so a null result from the server makes put throw
      // NullPointerException.
      value = (Integer) request[0].getInfo();
      put(key, value); // cache the value
      return value;
   }

   /**
    * Gets an int value for the specified the PID
    * @param pid the PID
    * @param links a list of diagnostics for this request
    * @return value an int represented by this PID
    *
    * @throws SQLException for connectino errors
    **/
   public int getPidInt(int pid, DiagnosticList links) throws SQLException {
      // Unboxing a null from getPidInteger throws NullPointerException.
      return getPidInteger(pid, links).intValue();
   }

   /**
    * Gets a String value for the specified the PID
    * @param pid the PID
    * @param links a list of diagnostics for this request
    * @return value a String represented by this PID
    *
    * @throws SQLException for connection errors
    **/
   public String getPidString(int pid, DiagnosticList links) throws
         SQLException {
      Integer key = new Integer(pid);

      // if the value is cached, return it
      String value = (String) get(key);
      if (value != null) {
         return value;
      }

      GetSetting request[] = new GetSetting[1];
      request[0] = new StringGetSetting(pid);
      ctxt.getInfo(request, links); // fetch value from server
      value = (String) request[0].getInfo();
      put(key, value); // cache the value
      return value;
   }

    /**
     * Removes the specified PID
     * @param PID the PID to remove
     *
     */
    public void removePid(Integer PID) {
        // Removing a PID that is not present does nothing.
        remove(PID);
    }

}
