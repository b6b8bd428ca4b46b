package com.brabelia.sequelink.ssp;

import java.sql.SQLException;

/**
 * Base for contexts passed to codecs, tying each one to its Ssp.
 */
public abstract class SspContext {
   protected int type;      
   protected int reference;

   /** returns the Ssp associated with this context
    */
   abstract public Ssp getSsp();

   /**
    * Does nothing by default, so subclasses override it only when they need to.
    */
   public void update() throws SQLException {
   
   }


}
