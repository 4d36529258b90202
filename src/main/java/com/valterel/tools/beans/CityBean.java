/*
 * Holds one place entry with name, code and parent-level fields, letting entries nest through two
 * child lists.
 */
package com.valterel.tools.beans;

import java.util.ArrayList;

public class CityBean {

    public String cityName;
    public String cityCode;
    public String proName;
    public String proCode;
    public ArrayList<CityBean> areas;
    public String disName;
    public String disCode;
    public ArrayList<CityBean> cities;
    public int cityType = 0;
    public String first_letter;
    public String en_name;
    public String name;
    public String code;
    public String id;

    @Override
    public String toString() {
        // The display text is the English name, so an unset en_name yields null.
        return en_name;
    }
}
