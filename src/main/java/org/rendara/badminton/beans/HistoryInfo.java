package org.rendara.badminton.beans;

//key	String	搜索内容
//time	String
public class HistoryInfo {
    /**
     * Both fields are raw strings, so sorting by time means parsing its format first.
     */
    public String key;

    public String time;
}
