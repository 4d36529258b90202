/*
 * Date helpers: a Chinese weekday label for a Calendar day constant, and the current time moved by
 * whole days.
 */
package com.valterel.tools.utils;

import java.util.Calendar;
import java.util.Date;

public class WDateUtils {

	  /**
	   * 获取中文星期
	   */
	  public static String getWeekDayStr(int weekDay) {
	    // Any value outside Calendar.SUNDAY to SATURDAY falls through to Monday's label.
	    String week = "周一";
	    switch (weekDay) {
	      case Calendar.MONDAY:
	        week = "周一";
	        break;
	      case Calendar.TUESDAY:
	        week = "周二";
	        break;
	      case Calendar.WEDNESDAY:
	        week = "周三";
	        break;
	      case Calendar.THURSDAY:
	        week = "周四";
	        break;
	      case Calendar.FRIDAY:
	        week = "周五";
	        break;
	      case Calendar.SATURDAY:
	        week = "周六";
	        break;
	      case Calendar.SUNDAY:
	        week = "周日";
	        break;
	    }
	    return week;
	  }
	  
	  public static Date afterDay(int days){
		  Date now = new Date();
		  // The 24L keeps the math in long, so 30 days gives 2,592,000,000 ms without int
		  // overflow. Each day counts as exactly 86,400,000 ms, and negative days move into the
		  // past.
		  long dateMill = now.getTime() + days*24L*60*60*1000;
		  return new Date(dateMill);
	  }
}
