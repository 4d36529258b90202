/*
 * Null-safe list check: both a null list and a size-zero list count as empty.
 */
package org.rendara.badminton.utils;

import java.util.List;

public class PreviewUtils {

    public static <D> boolean isEmpty(List<D> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }

        return false;
    }
}
