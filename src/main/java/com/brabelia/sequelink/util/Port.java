package com.brabelia.sequelink.util;

/** Port is a queue for passing objects between threads.
*/

public class Port {
   /**
    * Items are kept first in, first out; null is a valid message.
    */
   MyVector items;
   
   /**
    * Returned by recv(timeout) on timeout, so it can be told apart from a null sent by send().
    */
   public static final Object Empty = new Object(); 

public Port() {
   items = new MyVector();
}

public synchronized Object recv() throws InterruptedException {
        // The loop guards against spurious wakeups.
        while (items.isEmpty()){
           wait();
        }
        return items.removeElementAt0();
}

/**
 * With a zero or negative timeout, returns an item if one is present and Empty otherwise, without
 * waiting.
 */
public synchronized Object recv(long timeoutMillis)
                                               throws InterruptedException {
        if(!items.isEmpty())
           return items.removeElementAt0();
           
        long elapsedTime;
        long start = System.currentTimeMillis();
        for(elapsedTime = 0; elapsedTime < timeoutMillis; 
                                  elapsedTime = System.currentTimeMillis() - start){
           // Waits only for the time left, so spurious wakeups do not extend the total wait.
           wait(timeoutMillis - elapsedTime);
           if(!items.isEmpty())
              return items.removeElementAt0();
        }
        return Empty;
}

/*
  Functions to test whether a port is filled or empty without
  having to block and suspend the thread.
*/

public synchronized boolean isEmpty() {
   return items.isEmpty();
}

public synchronized void send(Object msg) {
   items.addElement(msg);
   // notify wakes a single waiter, which matches one item being added.
   notify();
}

public final void send() {
   send(null);
}
}
