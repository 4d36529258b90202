/*
 * Plain holder of four display strings: title, sub, moreDate and date.
 */
package org.rendara.badminton.beans;

public class DateInfo {
    public String title;
    public String sub;
    public String moreDate;
    public String date;
}
