package com.brabelia.jdbc.sequelink.utilities;

/**
 * Growable object array. pos is both the count of stored entries and the next free slot.
 */
public class ObjectArray {
    private static final int DIM = 256;
    protected Object array[] = new Object[DIM];
    protected int pos;

    /**
     * Keeps the grown array, so refilling does not reallocate.
     */
    public void reset() {
        pos = 0;
    }

    /**
     * Appends at pos, doubling capacity when full, e.g. 256 to 512 on the 257th add.
     */
    public void add(Object value) {
        Object tmp[];
        if (array.length < (pos + 1)) {
            tmp = new Object[2 * array.length];
            System.arraycopy(array, 0, tmp, 0, array.length);
            array = tmp;
        }

        array[pos++] = value;
    }

    /**
     * A String added through this type reaches a subclass's add(String), such as the one of
     * RepeatedStringArray.
     */
    public void add(String value) {
        add((Object) value);
    }

    /**
     * Only the capacity bounds i, not pos. After reset, slots at or past pos can still return
     * earlier values.
     */
    public Object get(int i) {
        return array[i];
    }
}
