/*
 * Adapts the XA calls of BaseImplXAResource to the xa_ operations of a SequeLink connection. Each
 * call that takes an Xid first rebuilds it as an SlXid from its format id, global transaction id
 * and branch qualifier. It then forwards the SlXid to the SequeLinkImplConnection reached through
 * the inherited connection field. Any SlXaException becomes an XAException carrying the same XA
 * return code.
 */
package com.brabelia.jdbcx.sequelink;

import com.brabelia.jdbc.sequelink.SequeLinkConnection;
import com.brabelia.jdbc.sequelink.SequeLinkImplConnection;
import com.brabelia.jdbc.slbase.BaseConnection;
import com.brabelia.jdbcx.slbase.BaseImplXAResource;
import com.brabelia.sequelink.ssp.SlXid;
import com.brabelia.sequelink.util.SlXaException;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 *  Class to support XA by implementing the XAResource interface
 */
public class SequeLinkImplXAResource extends BaseImplXAResource
{
   /**
    * Holds the SlXid being wrapped inside recover; the anonymous Xid there reads it while it is
    * constructed.
    */
   private SlXid _slXid;

   public SequeLinkImplXAResource(BaseConnection conn)
   {
      // Stores the connection in the field inherited from BaseImplXAResource. getImplConnection
      // later casts it to SequeLinkConnection, so any other BaseConnection type fails with
      // ClassCastException on the first XA call.
      connection = conn;
   }

   protected void open() throws SQLException
   {
       getImplConnection().xa_open();
   }

   protected void close() throws SQLException
   {
       getImplConnection().xa_close();
   }

   protected void start(Xid xid, int flags) throws XAException
   {
       SlXid slXid = new SlXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
       
       try
       {
           getImplConnection().xa_start(slXid, flags);
       }
       catch (SlXaException xae)
       {
           // The return code from the SlXaException becomes the error code of the XAException, so
           // the caller sees the code reported by the connection.
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected void end(Xid xid, int flags) throws XAException
   {
       SlXid slXid = new SlXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
       
       try
       {
           getImplConnection().xa_end(slXid, flags);
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected int prepare(Xid xid) throws XAException
   {
       SlXid slXid = new SlXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
       
       try
       {
           // The value from xa_prepare is returned unchanged as this method's result.
           return getImplConnection().xa_prepare(slXid);
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected void commit(Xid xid, boolean onePhase) throws XAException
   {
       SlXid slXid = new SlXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
       
       try
       {
           // onePhase is passed through unchanged, so whether to commit without a prior prepare is
           // decided by the connection.
           getImplConnection().xa_commit(slXid, onePhase);
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected void rollback(Xid xid) throws XAException
   {
       SlXid slXid = new SlXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());

       try
       {
           getImplConnection().xa_rollback(slXid);
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   /**
    * Asks the connection for its transaction branches and wraps each SlXid in an anonymous Xid.
    * The anonymous class reads format id, global id and branch qualifier from _slXid into its own
    * fields while it is constructed, so reassigning _slXid on the next pass does not affect Xids
    * already built. The method is synchronized because _slXid is shared instance state; otherwise
    * two concurrent recover calls could swap _slXid between assignment and construction and mix up
    * their results.
    */
   protected synchronized Xid[] recover(int flags) throws XAException
   {
       try
       {
           SlXid[] slXids = getImplConnection().xa_recover(flags);

           // An empty array from xa_recover gives an empty result rather than null.
           final Xid[] xids = new Xid[slXids.length];
           for (int i = 0; i < slXids.length; i++)
           {
               _slXid = slXids[i];

               final Xid xid = new Xid() {
                   int formatId = _slXid.getFormatId();
                   byte[] globalTransactionId = _slXid.getGlobalTransactionId();
                   byte[] branchQualifier = _slXid.getBranchQualifier();

                   public int getFormatId()
                   {
                       return formatId;
                   }
        
                   public byte[] getGlobalTransactionId()
                   {
                       return globalTransactionId;
                   }
        
                   public byte[] getBranchQualifier()
                   {
                       return branchQualifier;
                   }
               };

               xids[i] = xid;
           }

           return xids;
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected void forget(Xid xid) throws XAException
   {
       SlXid slXid = new SlXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier());
       
       try
       {
           getImplConnection().xa_forget(slXid);
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected int getTransactionTimeout() throws XAException
   {
       try
       {
           return getImplConnection().getXaTransactionTimeout();
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   protected boolean setTransactionTimeout(int seconds) throws XAException
   {
       try
       {
           // The boolean from the connection is returned unchanged.
           return getImplConnection().setXATransactionTimeout(seconds);
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }
   
   protected String getRmIdentification() throws XAException
   {
       try
       {
           return getImplConnection().getRmIdentification();
       }
       catch (SlXaException xae)
       {
           throw new XAException(xae.getXaRetCode());
       }
   }

   private SequeLinkImplConnection getImplConnection()
   {
       return ((SequeLinkConnection) connection).getImplConnection();
   }
}
