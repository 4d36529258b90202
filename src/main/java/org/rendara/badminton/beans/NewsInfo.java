package org.rendara.badminton.beans;

/**
 * Plain news item; created_at stays a raw string and is not parsed here.
 */
public class NewsInfo {

    //id	String
    //    content	String	内容
    //    created_at	String	创建时间
    public String id;

    public String content;
    public String created_at;
}
