/*
 * Holds one shared table of eleven byte values, each from 0 to 5.
 */
package com.jaldania.jaldania;

public final class LookupTable {

    public static final byte[] indexTable = {1, 4, 0, 3, 5, 2, 4, 2, 1, 0, 0};
}
