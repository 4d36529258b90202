package com.valterel.tools.utils;

public class ArrayUtils {

    /**
     * Index of the first element equal to value, or -1 when the array is null or holds no such
     * element. A null value matches a null element.
     */
    public static <T> int contains(T[] array, T value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
