/*
 * Appends strings to ObjectArray, storing the previous element's own String object when the new
 * value equals it.
 */
package com.brabelia.jdbc.sequelink.utilities;

public class RepeatedStringArray extends ObjectArray {
    public void add(String value) {
        String lastValue;
        if (pos == 0) { // first record added, always insert
            super.add(value);
            return;
        }

        // A null value or a null predecessor goes straight in, because equals below needs a
        // non-null lastValue.
        if (value == null) {
            super.add(value);
            return;
        }

        lastValue = (String) array[pos - 1];
        if (lastValue == null) {
            super.add(value);
            return;
        }

        // For example, new String("a") after "a" stores the earlier object, so a run of equal
        // strings shares one instance.
        if (lastValue.equals(value)) {
            value = lastValue;
        }

        super.add(value);
    }
}
