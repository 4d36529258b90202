package org.rendara.badminton.beans;

public class MyVenueInfo {

    //identifier	String	场馆标识
    //name	String	场馆名称
    //address	String	详细地址
    //lat	String	纬度
    //lng	String	经度
    //claim	String	联系人姓名
    //phone	String	电话
    //reviewed	boolean	是否认证
    //rank	String	等级
    //price	String	最低价格
    //district	String	场地所在区
    //logo	String	场馆logo
    public String identifier;
    public String name;
    public String address;
    public String lat;
    public String lng;
    public String claim;
    public String phone;
    public boolean reviewed;
    public String rank;
    public String price;
    public String district;
    public String logo;


    /**
     * Unreviewed venues get the under-review label; reviewed ones get "" so no extra label is
     * shown.
     */
    public String getReviewedStr(){
        return reviewed ? "" : "审核中";
    }
}
