package org.rendara.badminton.beans;

import java.util.ArrayList;

public class CityItem {

    //    id	String	城市标识
    //    code	String	城市编号
    //    name	String	城市中文名称
    //    en_name	String	城市英文名称
    //    first_letter	String	城市分类首字母
    public String id;
    public String code;
    public String name;
    public String en_name;
    public String first_letter;
    public int cityType = 0;
    /**
     * cities and areas hold child items of the same type, so one class models the tree. Either
     * list may be null.
     */
    public ArrayList<CityItem> cities;
    public ArrayList<CityItem> areas;
}
