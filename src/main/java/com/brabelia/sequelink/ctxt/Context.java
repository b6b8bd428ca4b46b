package com.brabelia.sequelink.ctxt;

import com.brabelia.sequelink.ssp.Chain;
import com.brabelia.sequelink.ssp.CodecChainedPacket;
import com.brabelia.sequelink.ssp.CodecGetSettings;
import com.brabelia.sequelink.ssp.Diagnostic;
import com.brabelia.sequelink.ssp.DiagnosticList;
import com.brabelia.sequelink.ssp.GetSetting;
import com.brabelia.sequelink.ssp.SetSetting;
import com.brabelia.sequelink.ssp.Ssp;
import com.brabelia.sequelink.ssp.SspContext;

import java.sql.SQLException;

/**
 * Abstract class, subclasses of which will implement the ClientCore and/or ServerCore
 * protocol machine.
 */
public abstract class Context extends SspContext {

   /**
    * ssp and chain must be set by the subclass before setInfo or getInfo is used, or those calls
    * throw NullPointerException.
    */
   protected Ssp ssp;
   protected Chain chain;
   protected boolean isActive;

   /**
    * Deactivates the client or server context so that it may free
    * any controlled resources, such as server-side handles.
    */
   public abstract void deactivate(DiagnosticList diag) throws SQLException;

   /**
    * Returns the Ssp of this context.
    */
   public final Ssp getSsp() {
      return ssp;
   }

   /**
    * isActive() - whether this context is active.
    **/

   public boolean isActive() { return isActive; }

   /**
    * Returns the reference field inherited from SspContext.
    */
   public int getReference() {
      return reference;
   }

   /**
    * Set information about this context.
    * @param setSetting an array of SetSetting or subclasses to set the info
    * @param diag if errors/warnings are encountered they are returned here
    */
   public final void setInfo(SetSetting setSetting[], DiagnosticList diag)
         throws SQLException {
      // The request is queued on the chain and then sent at once, so this call completes the round
      // trip before returning. Errors and warnings are collected in diag.
      CodecChainedPacket codec = ssp.getCodecSetSettings(setSetting, this);
      chain.add(codec);
      chain.send(diag);
   }

   /**
    * Get information about this context.
    *
    * @param getSetting an array of GetSetting or subclasses to get the info
    * @param diag if errors/warnings are encountered they are returned here
    */
   public final void getInfo(GetSetting getSetting[], DiagnosticList diag)
         throws SQLException {
      // The same queue-then-send order as setInfo. On return each GetSetting holds its fetched
      // value.
      CodecGetSettings codec = ssp.getCodecGetSettings(getSetting, this);
      chain.add(codec);
      chain.send(diag);
   }

   /**
    * Throws the SQLException for the given client core error code.
    * The method itself only throws an exception, it never returns normally.
    *
    * @param clientCoreErrorCode one of the ClientCoreError.* error codes
    */
   protected final void clientCoreError(int clientCoreErrorCode)
         throws SQLException {
      // Throwing here lets callers treat this call as a path that never ends normally.
      throw Diagnostic.ClientCoreError(clientCoreErrorCode);
   }
}
