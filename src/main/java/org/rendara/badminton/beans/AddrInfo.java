/*
 * Serializable address record holding province, city and area codes and names, plus a contact, a
 * detail line and district ids. getAddress joins the three region names into one line.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class AddrInfo implements Serializable{
//    province_code	String
//            省级行政区划代码
//
//    province_name	String
//            省级行政区划名称
//
//    city_code	String
//            地级行政区划代码
//
//    city_name	String
//            地级行政区划名称
//
//    area_code	String
//            县级行政区划代码
//
//    area_name	String
    //    县级行政区划名称
    public String identifier;

    public String province_code;
    public String province_name;

    public String city_code;
    public String city_name;

    public String area_code;
    public String area_name;

    public String mobile;
    public String name;
    public String detail;

    public String city_id;
    public String district_id;

    /**
     * Builds the region line only when area_name is non-empty, joining the names with no
     * separator: "P", "C" and "A" give "PCA". If area_name is null or empty, the result is "" even
     * when province and city are set.
     */
    public String getAddress(){
        String address = "";
        if(!TextUtils.isEmpty(area_name)){
            address = province_name + city_name + area_name;
        }
        return address;
    }
}
