/*
 * Growable list of ints that can be reused: reset only rewinds pos and keeps the array at its
 * size, and get does not check i against pos.
 */
package com.brabelia.jdbc.sequelink.utilities;

public class IntArray {
    private static final int DIM = 256;
    private int array[] = new int[DIM];
    private int pos;

    public void reset() {
        pos = 0;
    }

    public void add(int value) {
        int tmp[];
        // When full, capacity doubles: the 257th add finds length 256 < 257 and copies into 512
        // slots.
        if (array.length < (pos + 1)) {
            tmp = new int[2 * array.length];
            System.arraycopy(array, 0, tmp, 0, array.length);
            array = tmp;
        }

        array[pos++] = value;
    }

    public int get(int i) {
        return array[i];
    }
}
