package com.brabelia.sequelink.util;

import java.util.Vector;

/**
 * Vector subclass with a method to remove the element at the zero index
 * (oldest) without the overhead of a range check, which also supports some
 * garbage collection.
 *
 * @serial include
 */

final class MyVector extends Vector{

   /**
    * Starts with 16 slots, the same size removeElementAt0 shrinks back to once emptied.
    */
   MyVector(){ super(16); }

   /**
    * Remove the element at index 0 w/out the range check and return it.
    */
   Object removeElementAt0(){
      // Throws ArrayIndexOutOfBoundsException only if the backing array is zero-length; an empty
      // vector otherwise yields a stale null slot and makes elementCount negative, so callers must
      // check isEmpty first.
      Object elem = elementData[0];
      if (--elementCount > 0){
         // Shifts the rest down one place, so each removal costs time in proportion to the number
         // of remaining items.
         System.arraycopy(elementData, 1, elementData, 0, elementCount);
         elementData[elementCount] = null; /* to let gc do its work */
      }
      else {
         // if the Vector had grown large, when it reaches size 0 it will be reset to its original size
         if(elementData.length > 16)
            elementData = new Object[16];
         else
            elementData[0] = null; // re-use the Vector storage
      }
      return elem;
   }
}
