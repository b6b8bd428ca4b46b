package com.brabelia.sequelink.util;

import java.util.Vector;

/**
 * The vector the protocol classes keep their elements in; callers use only the methods of
 * java.util.Vector.
 */
public class UnSyncVector extends Vector {
}
