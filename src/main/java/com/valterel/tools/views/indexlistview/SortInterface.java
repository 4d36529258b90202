/*
 * Lets an item expose the string that PinyinComparator orders it by.
 */
package com.valterel.tools.views.indexlistview;

public interface SortInterface {
    void setSortStr(String mSortStr);

    String getSortStr();
}
