/*
 * Treats a reference array as slots where null means free: store fills the first null slot, and
 * isFull checks that none remain.
 */
package com.dravitro.smartalarm.util.array;

public final class ArrayUtils
{
    public static <T> void store(T[] array, T value)
    {
        array[firstEmptyIndex(array)] = value;
    }

    public static <T> boolean isFull(T[] array)
    {
        for (T value : array)
            if (value == null)
                return false;

        return true;
    }

    public static <T> int firstEmptyIndex(T[] array)
    {
        int i = 0;
        final int length = array.length;
        for (; i < length; i++)
            if (array[i] == null)
                return i;
        
        // Returns array.length when no slot is null, so store on a full array throws
        // ArrayIndexOutOfBoundsException.
        return i;
    }
}
