/*
 * Orders SortInterface items by their sort string: equal strings tie, "@" sorts before everything,
 * "#" after everything, and any other pair uses String.compareTo.
 */
package com.valterel.tools.views.indexlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortInterface> {


    public int compare(SortInterface o1, SortInterface o2) {
        if (o1.getSortStr().equals(o2.getSortStr())) {
            return 0;
        } else if (o1.getSortStr().equals("@")
                || o2.getSortStr().equals("#")) {
            return -1;
        } else if (o1.getSortStr().equals("#")
                || o2.getSortStr().equals("@")) {
            return 1;
        } else {
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    }

}
