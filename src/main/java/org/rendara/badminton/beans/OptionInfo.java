/*
 * Groups four lists of selectable options (time, service, district and order), each beside a
 * string field of matching name.
 */
package org.rendara.badminton.beans;

import java.util.ArrayList;

public class OptionInfo {
	public ArrayList<OptionItem> timeList;
	public String times;
	public ArrayList<OptionItem> serviceList;
	public String services;
	public ArrayList<OptionItem> districtsList;
	public String districts;
	public ArrayList<OptionItem> orderList;
	public String order;
}
