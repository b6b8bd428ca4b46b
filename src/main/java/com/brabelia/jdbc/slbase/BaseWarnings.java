package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.sql.SQLWarning;

/** 
  * Warning management
  *
  * This class provides the simple friendly interface to warning handling.
  * It is a central location for adding warnings into a chain
  * and raising them appropriately. Instances of this class are used by
  * connections, statements, resultsets and other classes that need to
  * report warnings. It allows these classes to manage warnings and warning
  * chains with ease and without causing the caller to have to pass in
  * or manage the warning chain objects. This removes all warning processing
  * from the caller.
  */
public final class BaseWarnings  
{                           
    /**
     * Each warning's message text is formatted by this instance when get() builds the chain, not
     * when the warning is added.
     */
    private BaseMessages messages;

    /** 
     * Hold a private class for keeping and processing warning information
     */
    private class BaseWarning
    {
         /**
          * Node of a singly linked list kept in insertion order. A null reasonArgs, SQLstate or
          * vendorCode means the add overload that created it did not supply that value.
          */
         int reasonKey;
         String[] reasonArgs;
         String SQLstate;
         /**
          * This is boxed so that null can mean no vendor code. That choice decides both the
          * SQLWarning constructor and the flag passed to getMessage in createSQLWarning.
          */
         Integer vendorCode;
          
         BaseWarning nextWarning = null;
      
         public BaseWarning(int reasonKey, String[] reasonArgs, String SQLstate, Integer vendorCode)
         {
             this.reasonKey = reasonKey;
             this.reasonArgs = reasonArgs;
             this.SQLstate = SQLstate;
             this.vendorCode = vendorCode;
         }

         public void setNextWarning(BaseWarning next)
         {
             nextWarning = next;
         }
    }
     
    /**
     * Head and tail of the pending list. Both are null together when the list is empty, and
     * keeping the tail makes each append constant-time.
     */
    private BaseWarning firstWarning;
    private BaseWarning lastWarning;

  /**
   * Constructor used to set up communication to the class 
   * This method should be called when this class is 
   * instantiated so the class knows which BaseMessages instance
   * to call in order to lookup and format warning messages.
   * @param msgs the BaseMessages instance that will be used to 
   *             format any error messages assigned to the warnings.
   */
    public BaseWarnings(BaseMessages msgs) throws SQLException
    {
        messages = msgs;
        firstWarning = null;
        lastWarning = null;
    }

    /** 
     * Add a major warning
     *
     * This method adds a major warning to the warning list. A major warning
     * value can be any value that is supported by the message file used to
     * format messages.
     *
     * @param reasonKey the message key for the error message detail to be
     *                  set in the error exception before the exception is
     *                  raised to the caller.  This value is an integer value
     *                  associated with the message that describes the warning.
     * @param reasonArgs an array containing the arguments to substitute into
     *                   the reason key's message.
     * @param SQLstate a SQLSTATE value to be assigned to this warning
     *                  condition.
     * @param vendorCode a vendor specific error code to be assigned to
     *                  this warning.
     */
    public void add(int reasonKey,String[] reasonArgs,String SQLstate, int vendorCode)
    {
        addToList(new BaseWarning(reasonKey, reasonArgs, SQLstate, new Integer(vendorCode)));
    }
  
    /** 
     * Add a major warning
     *
     * This method adds a major warning to the warning list.  A major warning
     * value can be any value that is supported by the message file used to
     * format warning messages.  Warnings created will have no
     * arguments, vendor code or SQL state.
     * @param reasonKey the error warning key for the warning to be raised
     */
    public void add(int reasonKey)
    {
        addToList(new BaseWarning(reasonKey, null, null, null));
    }

    /** 
     * Add a major warning with reason arguments
     *
     * This method adds a major warning to the warning list.  A major warning
     * value can be any value that is supported by the message file used to
     * format warning messages.  Warnings created will have no vendor code 
     * or SQL state.
     * @param reasonKey the error warning key for the warning to be raised
     * @param reasonArgs an array containing the arguments to substitute into
     *                   the reason key's message.
     */
    public void add(int reasonKey,String[] reasonArgs)
    {
       addToList(new BaseWarning(reasonKey, reasonArgs, null, null));
    }

    /**
     * Add a major error
     *
     * This method adds a major error to the exception list.  A major error
     * value can be any value that is supported by the message file used to
     * format warning messages.  Errors created will have a vendor
     * code of zero and no arguments.
     * @param reasonKey the error warning key for the error to be raised
     * @param SQLstate a SQLSTATE value to be assigned to this warning
     *                 condition.
     */
    public void add(int reasonKey, String SQLstate)
    {
       addToList(new BaseWarning(reasonKey, null, SQLstate, null));

    }

    /**
     * Add a major error  
     *
     * This method adds a major error to the exception list. Errors created
     * will have no vendor code.
     * @param reasonKey the error warning key for the error to be raised
     * @param reasonArgs an array containing the arguments to substitute into
     *                   the reason key's message.
     * @param SQLstate a SQLSTATE value to be assigned to this warning
     *                 condition.
     */
    public void add(int reasonKey,String[] reasonArgs,String SQLstate)
    {
       addToList(new BaseWarning(reasonKey, reasonArgs, SQLstate, null));
    }

    /** 
     * Add a major warning
     *
     * This method adds a major warning to the warning list.
     * @param reasonKey the error warning key for the warning to be raised
     * @param SQLstate a SQLSTATE value to be assigned to this warning condition.
     * @param vendorCode a vendor specific code to be assigned to the warning
     */
    public void add(int reasonKey,String SQLstate, int vendorCode)
    {
        addToList(new BaseWarning(reasonKey, null, SQLstate, new Integer(vendorCode)));
    }

    /** 
     * Add warning to warings object chain
     *
     * This method is used to add a new warning to the chain.  It takes each
     * warning as it is added and adds it to the new chain.
     */
    private void addToList(BaseWarning new_warning)
    {
        // if this is the first warning, we need to start the list
        if (null == firstWarning)
            firstWarning = new_warning;
        
        // When the list was empty the tail is null, so the first warning only becomes the head.
        // Every later warning is linked behind the old tail, so the order of add calls is the
        // order of the resulting chain.
        if (null != lastWarning)
           lastWarning.setNextWarning(new_warning);
        
        lastWarning = new_warning;
    }


    /** 
     * Create the SQLWarning object from the List
     */
    public SQLWarning createSQLWarning(BaseWarning warningList)
    {
        // Builds a new SQLWarning chain from the node passed in through to the end of the list, in
        // the same order. A null start returns null, so get() on an empty list returns null.
        SQLWarning head = null;
        SQLWarning current_warning = null;
        boolean firstTime = true;

        while(null != warningList)
        {
           java.sql.SQLWarning sqlWarning = null;
           // A missing SQL state becomes the empty string, not null.
           String errorState = "";
           if (warningList.SQLstate != null) errorState = warningList.SQLstate;

           // Only warnings with a vendor code use the three-argument constructor and pass true to
           // getMessage. The rest get the two-argument constructor, whose vendor code is zero.
           if(warningList.vendorCode != null)
           {
               sqlWarning = new SQLWarning(messages.getMessage(warningList.reasonKey, warningList.reasonArgs, true), // message
                             errorState, // SQLstate 
                             warningList.vendorCode.intValue() // vendor code
                              );
           }
           else
           {
                 sqlWarning = new SQLWarning(messages.getMessage(warningList.reasonKey, warningList.reasonArgs, false), // message 
                              errorState // SQLstate 
                              );
            }
      
            // The first warning built is the one returned. Later ones hang off the previous one
            // through setNextWarning.
            if(firstTime)               
            {
                 head = sqlWarning;
                 current_warning = sqlWarning;
                 firstTime = false;
            }
            else
           {
                 current_warning.setNextWarning(sqlWarning);
                 current_warning = sqlWarning;
            }

            warningList = warningList.nextWarning;
        }
        return head;        
    }

    public SQLWarning get()
    {
       // Each call formats the messages again and returns a fresh chain. The stored list is not
       // consumed, so repeated calls return the same warnings until clear() is called.
       return createSQLWarning(firstWarning);
    }
    
    public void clear()
    {
      // Dropping both ends empties the list. Chains already returned by get() are separate objects
      // and keep their warnings.
      firstWarning = null;
      lastWarning = null;
    }

 }
