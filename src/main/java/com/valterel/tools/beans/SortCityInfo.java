/*
 * Wraps a city name and its pinyin for an indexed list, sorting entries by the pinyin's first
 * letter.
 */
package com.valterel.tools.beans;

import android.text.TextUtils;

import com.valterel.tools.views.indexlistview.SortInterface;

public class SortCityInfo implements SortInterface {
    public String cityNamePinYin = "";
    public String cityNameCn = "";
    public String hostDetail = "";
    public String cityCode = "";
    private String sortStr;
    public int index = 0;

    public SortCityInfo(String cityNameCn, String pinYinStr) {
        this.cityNameCn = cityNameCn;
        this.cityNamePinYin = pinYinStr;
        // With empty pinyin, sortStr stays null; the no-arg constructor also leaves it null until
        // setSortStr is called.
        if (!TextUtils.isEmpty(cityNamePinYin)) {
            this.sortStr = cityNamePinYin.substring(0, 1);
        }
    }

    public SortCityInfo(){}

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String getSortStr() {
        // Uppercases the stored key, so pinyin "beijing" sorts under "B"; null or empty keys are
        // returned unchanged.
        if(!TextUtils.isEmpty(sortStr)){
            return sortStr.toUpperCase();
        }
        return sortStr;
    }

    @Override
    public void setSortStr(String str) {
        this.sortStr = str;
    }

    public void getPinyi() {

    }

}
