/*
 * Linear search for an int in an array. An empty array gives false, and a null one throws.
 */
package com.quatevo.leengl.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean contains(int[] array, int value) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
