package org.rendara.badminton.beans;

public class FieldInfo {
//    identifier	String	场地标识
//    name	String	场地名称
//    is_vip	Boolean

    public String identifier;
    public String name;
    /**
     * As a primitive, is_vip is false unless it is set.
     */
    public boolean is_vip;
}
